package unnamed;

/**
 * 自定义绘制接口：Animation.draw和TileSprite.paint的最后一个参数，为null时按图块绘制
 */
public interface Painter {
}
