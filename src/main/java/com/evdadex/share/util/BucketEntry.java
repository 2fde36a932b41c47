/*
 * A media folder ("bucket") entry whose identity is its bucketId alone. Two entries with the same
 * id are equal and hash alike, even if their names differ, so sets and maps keep one per id.
 */
package com.evdadex.share.util;

public class BucketEntry {
	public int bucketId;
	public String bucketName;
	public String displayName = null;
	public boolean status = false;

	/**
	 * Maps null to "" so bucketName is never null after construction.
	 */
	public static String nonNull(String name) {
		return name == null ? "" : name;
	}

	// The status argument is accepted but not stored.
	public BucketEntry(int bucketId, String bucketName, String displayName,boolean status) {
		this.bucketId = bucketId;
		this.bucketName = nonNull(bucketName);
		this.displayName = displayName;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof BucketEntry))
			return false;
		BucketEntry another = (BucketEntry) obj;
		return bucketId == another.bucketId;
	}

	@Override
	public int hashCode() {
		return bucketId;
	}
	public int count;
	public long dateAdded;
}
