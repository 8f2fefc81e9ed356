package prireto.samsung.galaxy.noteii;

import com.facebook.android.Facebook;

//handles the dialog callbacks that the app's listeners leave out
public abstract class BaseDialogListener implements Facebook.DialogListener {

	public void onCancel() {
	}
}
