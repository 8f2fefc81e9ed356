package prireto.samsung.galaxy.noteii;

import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;

import java.io.IOException;

//handles the request callbacks that the app's listeners leave out
public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {

	public void onIOException(IOException e) {
		Log.e("Facebook", e.getMessage() == null ? "IOException" : e.getMessage());
	}
}
