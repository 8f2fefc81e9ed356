/*
 * Computes MD5 digests of a stream or of a string's bytes and renders them as lowercase hex, two
 * digits per byte.
 */
package com.soldenor.android.affiliate;

import java.io.InputStream;
import java.security.MessageDigest;

class MD5 {

	public static String encode( final InputStream in ) throws Exception {
		// Uses a 2048-byte read buffer.
		return encode( in, 2048 );
	}

	public static String encode( final InputStream in, int bufferSize )
			throws Exception {
		byte[] buf = new byte[bufferSize];
		try {
			MessageDigest digest = MessageDigest.getInstance( "MD5" );

			while ( true ) {
				int num_read = in.read( buf ); // bytes read (-1 == EOF)

				if ( -1 == num_read ) {
					break;
				}

				// Not the last read. Update the digester with the read bytes
				digest.update( buf, 0, num_read );
			}

			byte[] digested = digest.digest();
			return asHex( digested );
		} finally {
			// The stream is closed even when reading or hashing throws, and errors from close are
			// ignored.
			if ( in != null ) {
				try {
					in.close();
				} catch ( Exception e ) {
					// ignore
				}
			}
		}
	}

	public static String asHex( byte[] digested ) {
		StringBuffer resultb = new StringBuffer();

		for ( int i = 0; i < digested.length; i++ ) {
			// Maps a signed byte to 0..255: -1 becomes 255, written "ff"; 10 gives "a", padded
			// below to "0a".
			int    decValue = digested[i] >= 0 ? digested[i] : digested[i] + 256;
			String hexVal   = Integer.toHexString( decValue );

			if ( hexVal.length() == 1 ) {
				hexVal = "0" + hexVal;
			}

			resultb.append( hexVal );
		}

		return resultb.toString();
	}

	public static String encode( String input ) {
		try {
			// getBytes uses the platform default charset, so non-ASCII input can hash differently
			// across devices.
			byte[]        buf    = input.getBytes();
			MessageDigest md     = MessageDigest.getInstance( "MD5" );

			md.update( buf );
			byte[] digest = md.digest();

			input = asHex( digest );
		} catch ( Exception e ) {
			// On failure the input string itself is returned instead of a hash.
			e.printStackTrace();
		}

		return input;
	}
}
