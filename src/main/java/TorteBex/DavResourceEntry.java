package TorteBex;

/**
 * One resource of a PROPFIND listing: its href, last-modified and creation dates, display name,
 * content type and resource type ("collection" for a collection, else "").
 */
public class DavResourceEntry {
	private String href;
	private String modifyDate;
	private String createDate;
	private String displayName;
	private String contentType;
	private String resourceType;

	public DavResourceEntry() {
		// All six fields start as "", never null, so callers of this form need no null checks.
		this("", "", "", "", "", "");
	}

	public DavResourceEntry(String href, String modifyDate, String createDate, String displayName,
			String contentType, String resourceType) {
		// Values are kept as passed; null is not replaced by "".
		this.href = href;
		this.modifyDate = modifyDate;
		this.createDate = createDate;
		this.displayName = displayName;
		this.contentType = contentType;
		this.resourceType = resourceType;
	}

	public String getHref() {
		return href;
	}

	public String getModifyDate() {
		return modifyDate;
	}

	public String getCreateDate() {
		return createDate;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getContentType() {
		return contentType;
	}

	public String getResourceType() {
		return resourceType;
	}
}
