/*
 * Abstract source of the directory where a named album's files go.
 */
package com.welreZo.camera;

import java.io.File;

abstract class AlbumStorageDirFactory {
	
	public abstract File getAlbumStorageDir(String albumName);
	
}
