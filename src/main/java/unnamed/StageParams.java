package unnamed;

/**
 * 关卡参数：模式、关卡号与带入的装备
 */
public final class StageParams {

	public final boolean story; // true为任务模式，false为死亡模式
	public final int stageIndex;
	public final int[] levelIndices; // 装备的武器 0..7
	public final int[] levelCounts; // 各武器的弹夹数
	public final int weaponTier; // 护甲 0..2
	public final int bonusCount; // 补给品数

	public StageParams(boolean story, int stageIndex, int[] levelIndices,
			int[] levelCounts, int weaponTier, int bonusCount) {
		this.story = story;
		this.stageIndex = stageIndex;
		this.levelIndices = levelIndices;
		this.levelCounts = levelCounts;
		this.weaponTier = weaponTier;
		this.bonusCount = bonusCount;
	}
}
