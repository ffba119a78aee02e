package pl.zenrovel.android.evelivewallpaper;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipFile;

class ZipAssetSource extends AssetSource {
	ZipFile zipFile = null;

	ZipAssetSource(Uri uri, Context context) throws IOException {
		super(uri, context);
		zipFile = new ZipFile(new File(uri.getPath()));
	}

	@Override
	public InputStream open(String path) throws IOException {
		// An absent entry raises FileNotFoundException instead of reaching getInputStream.
		if (!path.startsWith("common://") && zipFile.getEntry(path) == null)
			throw new FileNotFoundException(path);
		return path.startsWith("common://") ? context.getAssets().open("common/" + path.replace("common://", "")) : zipFile.getInputStream(zipFile.getEntry(path));
	}

	@Override
	void close() {
		try {
			zipFile.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
