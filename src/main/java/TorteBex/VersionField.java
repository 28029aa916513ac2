package TorteBex;

/**
 * The version field of a certificate body, [0] EXPLICIT and absent for version 1.
 */
class VersionField extends RawField {
	public VersionField() {
		// 0xA0 is the context-specific constructed tag number 0, the [0] EXPLICIT tag.
		this.tag = 0xA0;
	}
}
