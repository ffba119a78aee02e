package pl.zenrovel.android.evelivewallpaper;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class AssetSource {
	Uri uri;
	Context context;
	String prefix = null;

	AssetSource(Uri uri, Context context) {
		this.uri = uri;
		this.context = context;
		prefix = uri.toString().replace("assets://", "");
	}

	static AssetSource create(Uri uri, Context context) throws IOException {
		return (uri.toString().startsWith("assets://")) ? new AssetSource(uri, context) : new ZipAssetSource(uri, context);
	}

	public InputStream open(String path) throws IOException {
		return path.startsWith("common://") ? context.getAssets().open("common/" + path.replace("common://", "")) : context.getAssets().open(prefix + path);
	}

	void close() {
	}
}
