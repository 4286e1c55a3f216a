package com.example.autorefresh.example;

import com.example.autorefresh.AutoRefreshPlugin;

import java.io.File;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

/**
 * Does the host's part: opens the workspace on the folder given, starts the plug-in, prints the
 * workspace as it knows it after each search, and shuts the plug-in down when input ends.
 */
public class AutoRefreshExample {

	public static void main(String[] args) throws CoreException, java.io.IOException {
		ResourcesPlugin.openWorkspace(new File(args[0]));
		AutoRefreshPlugin plugin= new AutoRefreshPlugin(() -> "com.example.autorefresh");
		plugin.startup();
		plugin.addSearchListener(search -> {
			System.out.println("Search complete. The workspace holds:");
			print(ResourcesPlugin.getWorkspace().getRoot(), "  ");
		});
		while (System.in.read() != -1) {
		}
		plugin.shutdown();
	}

	private static void print(IContainer container, String indent) {
		try {
			for (IResource member : container.members()) {
				System.out.println(indent + member.getName() + (member instanceof IContainer ? "/" : ""));
				if (member instanceof IContainer) {
					print((IContainer)member, indent + "  ");
				}
			}
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}
}
