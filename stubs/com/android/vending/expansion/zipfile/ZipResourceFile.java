// Stand-in for the expansion-file zip reader (com.android.vending.expansion.zipfile), which no
// registry serves. A small working replacement written from FileUtils' calls: it lists a zip's
// entries, reads an entry, and gives a descriptor over an entry stored uncompressed.
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.LinkedHashMap;
import java.util.zip.ZipFile;

public class ZipResourceFile
{
	private static final int END_OF_CENTRAL_DIRECTORY = 0x06054b50;
	private static final int CENTRAL_DIRECTORY_ENTRY = 0x02014b50;
	private static final int LOCAL_HEADER_LENGTH = 30;

	public static class ZipEntryRO
	{
		public final String mFileName;
		private final boolean stored;
		private final long localHeaderOffset;
		private final long length;

		ZipEntryRO(String fileName, boolean stored, long localHeaderOffset, long length)
		{
			mFileName = fileName;
			this.stored = stored;
			this.localHeaderOffset = localHeaderOffset;
			this.length = length;
		}
	}

	private final File zipFile;
	private final LinkedHashMap<String, ZipEntryRO> entries = new LinkedHashMap<>();

	/** Reads the zip's central directory; a file that is no zip throws. */
	public ZipResourceFile(String zipPath) throws IOException
	{
		zipFile = new File(zipPath);
		try (RandomAccessFile file = new RandomAccessFile(zipFile, "r"))
		{
			// The end record sits in the last 22 bytes, after a comment of at most 65535 bytes.
			int tailLength = (int) Math.min(file.length(), 22 + 65535);
			ByteBuffer tail = read(file, file.length() - tailLength, tailLength);
			int end = tailLength - 22;
			while (end >= 0 && tail.getInt(end) != END_OF_CENTRAL_DIRECTORY)
				end--;
			if (end < 0)
				throw new IOException("Not a zip file: " + zipPath);

			int count = tail.getShort(end + 10) & 0xffff;
			ByteBuffer directory = read(file, tail.getInt(end + 16) & 0xffffffffL, tail.getInt(end + 12));
			for (int i = 0, at = 0; i < count; i++)
			{
				if (directory.getInt(at) != CENTRAL_DIRECTORY_ENTRY)
					throw new IOException("Broken central directory: " + zipPath);
				int nameLength = directory.getShort(at + 28) & 0xffff;
				byte[] name = new byte[nameLength];
				directory.position(at + 46);
				directory.get(name);
				String fileName = new String(name, "UTF-8");
				entries.put(fileName, new ZipEntryRO(fileName, directory.getShort(at + 10) == 0,
						directory.getInt(at + 42) & 0xffffffffL, directory.getInt(at + 20) & 0xffffffffL));
				at += 46 + nameLength + (directory.getShort(at + 30) & 0xffff) + (directory.getShort(at + 32) & 0xffff);
			}
		}
	}

	private static ByteBuffer read(RandomAccessFile file, long offset, int length) throws IOException
	{
		byte[] bytes = new byte[length];
		file.seek(offset);
		file.readFully(bytes);
		return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
	}

	public ZipEntryRO[] getAllEntries()
	{
		return entries.values().toArray(new ZipEntryRO[0]);
	}

	/** The entry's bytes, or null when the zip holds no entry of that name. */
	public InputStream getInputStream(String assetPath) throws IOException
	{
		if (!entries.containsKey(assetPath))
			return null;
		try (ZipFile zip = new ZipFile(zipFile); InputStream in = zip.getInputStream(zip.getEntry(assetPath)))
		{
			return new ByteArrayInputStream(in.readAllBytes());
		}
	}

	/**
	 * A descriptor over the entry's bytes inside the zip file, for an entry stored uncompressed;
	 * null for a compressed or missing entry.
	 */
	public AssetFileDescriptor getAssetFileDescriptor(String assetPath) throws IOException
	{
		ZipEntryRO entry = entries.get(assetPath);
		if (entry == null || !entry.stored)
			return null;
		long dataOffset;
		try (RandomAccessFile file = new RandomAccessFile(zipFile, "r"))
		{
			ByteBuffer header = read(file, entry.localHeaderOffset, LOCAL_HEADER_LENGTH);
			dataOffset = entry.localHeaderOffset + LOCAL_HEADER_LENGTH
					+ (header.getShort(26) & 0xffff) + (header.getShort(28) & 0xffff);
		}
		return new AssetFileDescriptor(
				ParcelFileDescriptor.open(zipFile, ParcelFileDescriptor.MODE_READ_ONLY), dataOffset, entry.length);
	}
}
