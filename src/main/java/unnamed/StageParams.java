/*
 * Holds what a stage starts with: its mode, its number and the carried equipment. weaponIndices
 * and magazineCounts run in parallel, so entry i gives weapon i's magazine count.
 */
package unnamed;

/**
 * 关卡参数：模式、关卡号与带入的装备
 */
public final class StageParams {

	public final boolean story; // true为任务模式，false为死亡模式
	public final int stageIndex;
	public final int[] weaponIndices; // 装备的武器 0..7
	public final int[] magazineCounts; // 各武器的弹夹数
	public final int armourTier; // 护甲 0..2
	public final int kitCount; // 急救包数

	public StageParams(boolean story, int stageIndex, int[] weaponIndices,
			int[] magazineCounts, int armourTier, int kitCount) {
		this.story = story;
		this.stageIndex = stageIndex;
		this.weaponIndices = weaponIndices;
		this.magazineCounts = magazineCounts;
		this.armourTier = armourTier;
		this.kitCount = kitCount;
	}
}
