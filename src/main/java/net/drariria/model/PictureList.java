/*
 * Serializable wrapper that holds a List of Pic under the name all, storing and returning the
 * reference as given.
 */
package net.drariria.model;

import java.io.Serializable;
import java.util.List;

import net.drariria.vo.Pic;

public class PictureList implements Serializable{
	private static final long serialVersionUID = 1L;
	private List<Pic> all;

	public List<Pic> getAll() {
		return all;
	}

	public void setAll(List<Pic> all) {
		this.all = all;
	}
	
}
