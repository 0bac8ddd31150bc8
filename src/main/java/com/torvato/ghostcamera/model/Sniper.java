/*
 * Plain holder for a sniper's name, its image, icon and sound resource ids, and a downed flag, all
 * public and first set by the constructor.
 */
package com.torvato.ghostcamera.model;

public class Sniper {
	public String name;
	public int imageResource;
	public int iconResource;
	public int sound;
	public boolean isDowned;

	public Sniper(String name, int imageResource, int iconResource, int sound,
			boolean isDowned) {
		this.name = name;
		this.imageResource = imageResource;
		this.iconResource = iconResource;
		this.sound = sound;
		this.isDowned = isDowned;
	}
}
