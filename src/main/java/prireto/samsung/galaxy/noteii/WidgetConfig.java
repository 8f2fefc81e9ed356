package prireto.samsung.galaxy.noteii;

import android.app.Activity;
import android.os.Bundle;

public class WidgetConfig extends Activity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
	}
	
}
