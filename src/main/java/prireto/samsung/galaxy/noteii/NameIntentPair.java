/*
 * Read-only pair of a display name and an Intent; the no-argument constructor gives "Empty" and a
 * blank Intent.
 */
package prireto.samsung.galaxy.noteii;

import android.content.Intent;

public class NameIntentPair  {
	private String name;
	private Intent intent;
	
	public NameIntentPair(){
		name = "Empty";
		intent = new Intent();
	}
	public NameIntentPair(String n, Intent i){
		name = n;
		intent = i;
	}
	
	public String getName(){
		return name;
	}
	
	public Intent getIntent(){
		return intent;
	}
}
