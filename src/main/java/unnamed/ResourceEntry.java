/*
 * One named item read from a resource pack, holding its raw bytes.
 */
package unnamed;

/**
 * 资源包中的一项
 */
public final class ResourceEntry {

	public final String name;
	public final byte[] data;

	public ResourceEntry(String name, byte[] data) {
		this.name = name;
		this.data = data;
	}
}
