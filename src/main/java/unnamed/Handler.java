package unnamed;

/**
 * Handler接口
 * <p>
 * 统一处理Object
 * </p>
 *
 */

public interface Handler {
	void handleStart(Object value);
	void handleEnd(Object value);
	void reset();
}
