package prireto.samsung.galaxy.noteii;

import android.content.Context;

import java.util.ArrayList;

//keeps a list of post ids in a private file, one after another separated by commas
public class PostIdList {

	public static void storeList(Context context, ArrayList<Integer> postIds, String fileName) {
		StringBuilder list = new StringBuilder();
		for (Integer postId : postIds) {
			if (list.length() > 0)
				list.append(',');
			list.append(postId);
		}
		new Settings(fileName).WriteSettings(context, list.toString());
	}
}
