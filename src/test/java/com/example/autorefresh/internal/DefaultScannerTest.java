/*
 * Runs DefaultScanner once over a project that, after the workspace read it, lost a file and a
 * folder, had one file's time changed, swapped a file and a folder both ways, and gained a file in
 * src. Then it checks that a canceled search records nothing.
 */
package com.example.autorefresh.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DefaultScannerTest {

	@Rule
	public TemporaryFolder fTemp= new TemporaryFolder();

	@Test
	public void recordsEachKindOfFindingUntilCanceled() throws IOException {
		File p= fTemp.newFolder("p");
		for (String path : new String[] {"a", "c", "t", "d/e", "gone/f", "src/b"}) {
			write(new File(p, path));
		}
		// The workspace is read here, before the disk changes below, so it still knows the old
		// tree; p is its only project.
		IContainer project= ResourcesPlugin.openWorkspace(fTemp.getRoot()).getRoot().getProjects()[0];
		IContainer src= (IContainer)project.findMember("src");
		new File(p, "a").delete();
		new File(p, "gone/f").delete();
		new File(p, "gone").delete();
		new File(p, "c").setLastModified(1000000000000L);
		new File(p, "t").delete();
		write(new File(p, "t/u"));
		new File(p, "d/e").delete();
		new File(p, "d").delete();
		write(new File(p, "d"));
		write(new File(p, "src/new"));

		AutoRefreshSearch search= new AutoRefreshSearch(new IResource[] {project});
		new DefaultScanner().scan(project, search, search);
		// gone is recorded as deleted, but its file f is not, since nothing below a deleted
		// resource is looked at.
		assertEquals(Set.of(project.findMember("a"), project.findMember("gone")), search.getDeletions());
		assertEquals(Set.of(project.findMember("c")), search.getChanges());
		assertEquals(Set.of(project.findMember("t"), project.findMember("d")), search.getTransforms());
		// t/u and d/e are not reported, because a transformed resource is not scanned below.
		assertEquals(Map.of(src, List.of("new")), search.getAdditions());

		AutoRefreshSearch canceled= new AutoRefreshSearch(new IResource[] {project});
		canceled.cancel();
		AutoRefreshSearch collector= new AutoRefreshSearch(new IResource[] {project});
		new DefaultScanner().scan(project, collector, canceled);
		assertTrue(collector.isEmpty());
	}

	private static void write(File file) throws IOException {
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), file.getName());
	}
}
