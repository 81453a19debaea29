/*
 * Tests FileHelper.extractZip and FileHelper.copyAssetFile on files in a JUnit TemporaryFolder.
 * The zip helper writes each file entry's own name as its content, so reading an extracted file
 * back checks both its path and its bytes. The tests expect a file entry that leaves the target to
 * be skipped and logged, a folder entry that leaves it to fail the whole call, and a missing input
 * to give false.
 */
package com.demo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FileHelperTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Writes a zip of the given entries; a name ending in "/" is a folder, any other holds its own name. */
	private File zip(String... names) throws IOException {
		File file = tmp.newFile();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			for (String name : names) {
				out.putNextEntry(new ZipEntry(name));
				// Folder entries carry no data.
				if (!name.endsWith("/")) {
					out.write(name.getBytes(StandardCharsets.UTF_8));
				}
			}
		}
		return file;
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void extractZipWritesFoldersAndFiles() throws IOException {
		File target = tmp.newFolder("out");
		// The folder entries are listed ahead of the files that sit inside them.
		assertTrue(FileHelper.extractZip(zip("data/", "data/a.txt", "data/sub/", "data/sub/b.txt"), target.getPath()));
		assertEquals("data/a.txt", read(new File(target, "data/a.txt")));
		assertEquals("data/sub/b.txt", read(new File(target, "data/sub/b.txt")));
	}

	@Test
	public void extractZipRejectsPathsLeavingTheTarget() throws IOException {
		File target = tmp.newFolder("out");
		// With the target at tmp/out, "../x.txt" would land at tmp/x.txt. The call still returns
		// true, and the later entries are extracted.
		assertTrue(FileHelper.extractZip(zip("../x.txt", "data/", "data/a.txt"), target.getPath()));
		assertFalse(new File(tmp.getRoot(), "x.txt").exists());
		assertEquals("data/a.txt", read(new File(target, "data/a.txt")));
		// The skipped entry must leave a log under the NetLogger tag.
		assertFalse(ShadowLog.getLogsForTag("NetLogger").isEmpty());

		// An escaping folder entry makes the whole call return false.
		assertFalse(FileHelper.extractZip(zip("../up/", "data/"), target.getPath()));
		assertFalse(new File(tmp.getRoot(), "up").exists());

		// A missing archive gives false rather than an exception.
		assertFalse(FileHelper.extractZip(new File(tmp.getRoot(), "none.zip"), target.getPath()));
	}

	@Test
	public void copyAssetFileOverwritesTheTarget() throws IOException {
		File target = tmp.newFile();
		// The old content (26 bytes) is longer than "hello asset\n" (12 bytes), so any bytes left
		// over after a copy that did not truncate would show in the comparison.
		Files.write(target.toPath(), "old content that is longer".getBytes(StandardCharsets.UTF_8));
		assertTrue(FileHelper.copyAssetFile(RuntimeEnvironment.getApplication(), "hello.txt", target.getPath()));
		assertArrayEquals("hello asset\n".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(target.toPath()));

		// A missing asset gives false.
		assertFalse(FileHelper.copyAssetFile(RuntimeEnvironment.getApplication(), "none.txt", target.getPath()));
	}
}
