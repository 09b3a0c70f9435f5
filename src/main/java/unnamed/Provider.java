package unnamed;

/**
 * 数据提供者接口
 * <p>
 * 以统一的方式获取Object
 * </p>
 */

public interface Provider {

	/**
	 * Get the expected object.
	 * 
	 * @return The object.
	 */
	Object get();

}
