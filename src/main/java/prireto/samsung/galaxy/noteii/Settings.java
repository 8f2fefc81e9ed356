/*
 * Reads and writes a whole string to one named file in the app's private storage. A missing or
 * unreadable file reads as an empty string, and write errors are only printed.
 */
package prireto.samsung.galaxy.noteii;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

//defines a specific class for reading and writing files
public class Settings {

	private String fileName;

	public Settings(String filename) {
		fileName = filename;
	}

	public String ReadSettings(Context context) {
		FileInputStream fIn = null;
		InputStreamReader isr = null;
		String temp = "";
		try {
			fIn = context.openFileInput(fileName);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Copies the stream into memory in 1024-byte chunks, so the result holds the whole
			// file however long it is.
			byte[] b = new byte[1024];
			int bytesRead;

			while ((bytesRead = fIn.read(b)) != -1) {
				bos.write(b, 0, bytesRead);
			}
			byte[] inputBuffer = bos.toByteArray();
			// Decodes with the platform default charset, while WriteSettings encodes UTF-8.
			temp = new String(inputBuffer);
		} catch (FileNotFoundException e) {
			return "";
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			try {
				if (isr != null) {
					isr.close();
				}
				if (fIn != null) {
					fIn.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return temp;
	}

	public void WriteSettings(Context context, String fileContents) {

		FileOutputStream fOut = null;
		OutputStreamWriter out = null;

		try {
			// MODE_PRIVATE replaces any existing contents instead of appending.
			fOut = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			out = new OutputStreamWriter(fOut, "utf8");
			out.write(fileContents);
			// Flushes the writer's buffered characters into the file stream before the streams are
			// closed.
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (fOut != null) {
					fOut.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
