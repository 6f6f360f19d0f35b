/*
 * Turns passwords into stored forms in two ways and can check the first form back. encript builds
 * a 12-character string from two random seed characters plus ten characters; each of those comes
 * from XORing one password byte with both seed characters and its position, then looking the
 * result up through indexMap and sBitChars. check repeats that work with the seed read from a
 * stored string and compares the results. encryptString returns a salted SHA-512 hex digest, and
 * generateSecretKey wraps the same salt bytes as an HMAC-SHA256 key. The tables and the Random are
 * static and shared by all calls.
 */
package com.aries.view.util;

import com.aries.view.Logger;

import io.jsonwebtoken.SignatureAlgorithm;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Objects;
import java.util.Random;

import javax.crypto.spec.SecretKeySpec;

public final class Password {
	// 32개의 문자 조합을 이용하여 의미를 내포하지 않는 12자 길이의 문자열로 변환해 줌
	private static final String salt = "PLACEHOLDER_SECRET";

	/**
	 * Output alphabet of 32 characters. Every character that encript and check produce is drawn
	 * from it, so a stored value holds only these letters and digits.
	 */
	private static final char[] sBitChars =
			{ 'N', '8', 'D', 'P', '2', 'U', 'T', 'X', 'B', 'R', 'M',
					'9', 'W', '5', 'F', 'E', 'L', 'A', 'J', 'H', '3', 'S', 'C',
					'6', 'Q', '4', 'Z', '7', 'K', 'Y', 'V', 'G' };
	/**
	 * Maps any index from 0 to 255 to a position in sBitChars. Each entry set below lies in 0–31,
	 * so sBitChars[indexMap[x]] stays in bounds for every x from 0 to 255.
	 */
	protected static final char[] indexMap = new char[256];
	static {
		indexMap[0] = 14;
		indexMap[1] = 13;
		indexMap[2] = 2;
		indexMap[3] = 26;
		indexMap[4] = 4;
		indexMap[5] = 20;
		indexMap[6] = 16;
		indexMap[7] = 1;
		indexMap[8] = 13;
		indexMap[9] = 31;
		indexMap[10] = 29;
		indexMap[11] = 3;
		indexMap[12] = 11;
		indexMap[13] = 13;
		indexMap[14] = 13;
		indexMap[15] = 4;
		indexMap[16] = 0;
		indexMap[17] = 14;
		indexMap[18] = 19;
		indexMap[19] = 6;
		indexMap[20] = 15;
		indexMap[21] = 24;
		indexMap[22] = 10;
		indexMap[23] = 25;
		indexMap[24] = 5;
		indexMap[25] = 27;
		indexMap[26] = 28;
		indexMap[27] = 4;
		indexMap[28] = 11;
		indexMap[29] = 16;
		indexMap[30] = 15;
		indexMap[31] = 11;
		indexMap[32] = 18;
		indexMap[33] = 11;
		indexMap[34] = 29;
		indexMap[35] = 20;
		indexMap[36] = 16;
		indexMap[37] = 20;
		indexMap[38] = 23;
		indexMap[39] = 1;
		indexMap[40] = 14;
		indexMap[41] = 3;
		indexMap[42] = 24;
		indexMap[43] = 29;
		indexMap[44] = 15;
		indexMap[45] = 25;
		indexMap[46] = 26;
		indexMap[47] = 10;
		indexMap[48] = 1;
		indexMap[49] = 9;
		indexMap[50] = 9;
		indexMap[51] = 24;
		indexMap[52] = 4;
		indexMap[53] = 13;
		indexMap[54] = 9;
		indexMap[55] = 9;
		indexMap[56] = 16;
		indexMap[57] = 3;
		indexMap[58] = 16;
		indexMap[59] = 22;
		indexMap[60] = 12;
		indexMap[61] = 15;
		indexMap[62] = 21;
		indexMap[63] = 19;
		indexMap[64] = 21;
		indexMap[65] = 30;
		indexMap[66] = 6;
		indexMap[67] = 21;
		indexMap[68] = 28;
		indexMap[69] = 2;
		indexMap[70] = 13;
		indexMap[71] = 26;
		indexMap[72] = 17;
		indexMap[73] = 2;
		indexMap[74] = 8;
		indexMap[75] = 11;
		indexMap[76] = 9;
		indexMap[77] = 21;
		indexMap[78] = 27;
		indexMap[79] = 21;
		indexMap[80] = 21;
		indexMap[81] = 31;
		indexMap[82] = 7;
		indexMap[83] = 17;
		indexMap[84] = 0;
		indexMap[85] = 13;
		indexMap[86] = 0;
		indexMap[87] = 15;
		indexMap[88] = 5;
		indexMap[89] = 29;
		indexMap[90] = 31;
		indexMap[91] = 7;
		indexMap[92] = 23;
		indexMap[93] = 13;
		indexMap[94] = 2;
		indexMap[95] = 31;
		indexMap[96] = 25;
		indexMap[97] = 8;
		indexMap[98] = 10;
		indexMap[99] = 0;
		indexMap[100] = 9;
		indexMap[101] = 13;
		indexMap[102] = 2;
		indexMap[103] = 1;
		indexMap[104] = 6;
		indexMap[105] = 6;
		indexMap[106] = 12;
		indexMap[107] = 0;
		indexMap[108] = 0;
		indexMap[109] = 1;
		indexMap[110] = 31;
		indexMap[111] = 28;
		indexMap[112] = 4;
		indexMap[113] = 3;
		indexMap[114] = 31;
		indexMap[115] = 15;
		indexMap[116] = 14;
		indexMap[117] = 16;
		indexMap[118] = 23;
		indexMap[119] = 17;
		indexMap[120] = 4;
		indexMap[121] = 3;
		indexMap[122] = 31;
		indexMap[123] = 7;
		indexMap[124] = 7;
		indexMap[125] = 15;
		indexMap[126] = 7;
		indexMap[127] = 25;
		indexMap[128] = 0;
		indexMap[129] = 14;
		indexMap[130] = 4;
		indexMap[131] = 4;
		indexMap[132] = 20;
		indexMap[133] = 4;
		indexMap[134] = 12;
		indexMap[135] = 25;
		indexMap[136] = 24;
		indexMap[137] = 23;
		indexMap[138] = 24;
		indexMap[139] = 2;
		indexMap[140] = 29;
		indexMap[141] = 30;
		indexMap[142] = 4;
		indexMap[143] = 21;
		indexMap[144] = 29;
		indexMap[145] = 15;
		indexMap[146] = 11;
		indexMap[147] = 5;
		indexMap[148] = 3;
		indexMap[149] = 4;
		indexMap[150] = 2;
		indexMap[151] = 11;
		indexMap[152] = 9;
		indexMap[153] = 7;
		indexMap[154] = 26;
		indexMap[155] = 3;
		indexMap[156] = 1;
		indexMap[157] = 8;
		indexMap[158] = 30;
		indexMap[159] = 25;
		indexMap[160] = 27;
		indexMap[161] = 16;
		indexMap[162] = 0;
		indexMap[163] = 29;
		indexMap[164] = 0;
		indexMap[165] = 12;
		indexMap[166] = 5;
		indexMap[167] = 3;
		indexMap[168] = 3;
		indexMap[169] = 29;
		indexMap[170] = 28;
		indexMap[171] = 6;
		indexMap[172] = 19;
		indexMap[173] = 8;
		indexMap[174] = 10;
		indexMap[175] = 11;
		indexMap[176] = 14;
		indexMap[177] = 25;
		indexMap[178] = 31;
		indexMap[179] = 22;
		indexMap[180] = 21;
		indexMap[181] = 16;
		indexMap[182] = 27;
		indexMap[183] = 5;
		indexMap[184] = 6;
		indexMap[185] = 16;
		indexMap[186] = 18;
		indexMap[187] = 28;
		indexMap[188] = 17;
		indexMap[189] = 12;
		indexMap[190] = 10;
		indexMap[191] = 13;
		indexMap[192] = 18;
		indexMap[193] = 21;
		indexMap[194] = 22;
		indexMap[195] = 8;
		indexMap[196] = 14;
		indexMap[197] = 10;
		indexMap[198] = 6;
		indexMap[199] = 18;
		indexMap[200] = 23;
		indexMap[201] = 9;
		indexMap[202] = 31;
		indexMap[203] = 21;
		indexMap[204] = 23;
		indexMap[205] = 9;
		indexMap[206] = 31;
		indexMap[207] = 7;
		indexMap[208] = 22;
		indexMap[209] = 8;
		indexMap[210] = 12;
		indexMap[211] = 26;
		indexMap[212] = 6;
		indexMap[213] = 30;
		indexMap[214] = 27;
		indexMap[215] = 2;
		indexMap[216] = 0;
		indexMap[217] = 30;
		indexMap[218] = 27;
		indexMap[219] = 11;
		indexMap[220] = 24;
		indexMap[221] = 11;
		indexMap[222] = 18;
		indexMap[223] = 0;
		indexMap[224] = 31;
		indexMap[225] = 22;
		indexMap[226] = 7;
		indexMap[227] = 23;
		indexMap[228] = 20;
		indexMap[229] = 30;
		indexMap[230] = 6;
		indexMap[231] = 1;
		indexMap[232] = 11;
		indexMap[233] = 17;
		indexMap[234] = 5;
		indexMap[235] = 4;
		indexMap[236] = 3;
		indexMap[237] = 29;
		indexMap[238] = 20;
		indexMap[239] = 18;
		indexMap[240] = 26;
		indexMap[241] = 11;
		indexMap[242] = 27;
		indexMap[243] = 19;
		indexMap[244] = 1;
		indexMap[245] = 22;
		indexMap[246] = 3;
		indexMap[247] = 11;
		indexMap[248] = 14;
		indexMap[249] = 15;
		indexMap[250] = 12;
		indexMap[251] = 6;
		indexMap[252] = 15;
		indexMap[253] = 30;
		indexMap[254] = 24;
		indexMap[255] = 8;
	}

	/**
	 * Shared by every get_seed call. Seeds need not be repeatable, because check reads the seed
	 * back from the stored string.
	 */
	private static final Random rand = new Random();

	/**
	 * nextDouble is in [0, 1), so the product truncates to 0–31 (0.999 × 32 = 31.97 → 31). Only
	 * the first 32 indexMap entries ever feed the seed characters.
	 */
	private static char[] get_seed() {
		char seed[] = new char[2];
		seed[0] = sBitChars[indexMap[((int) (rand.nextDouble() * 32))]];
		seed[1] = sBitChars[indexMap[((int) (rand.nextDouble() * 32))]];
		return seed;
	}

	/**
	 * Encoding the same password twice usually gives different strings because the seed is random.
	 * Such strings can only be matched through check, which reuses the stored seed.
	 */
	private static String encript(String pw) {
		char[] out = new char[12];

		char[] seed = get_seed();

		out[0] = seed[0];
		out[1] = seed[1];

		// A null password, or an unsupported charset, leaves the byte array empty, so it encodes
		// the same as an empty password.
		byte pwBytes[] = new byte[0];
		if (pw != null) {
			try {
				pwBytes = pw.getBytes("8859_1");
			} catch (UnsupportedEncodingException e) {
			}
		}
		int len = pwBytes.length;

		// Only the first ten bytes count, and later bytes do not change the result. Past the end
		// of the password, the byte is left out of the XOR, but positions still differ by i. Bytes
		// 128–255 sign-extend to negative ints, and & 0xFF brings the index back into 0–255.
		for (int i = 0; i < 10; i++) {
			if (i < len)
				out[i + 2] = sBitChars[indexMap[((pwBytes[i] ^ out[0] ^ out[1] ^ i) & 0xFF)]];
			else
				out[i + 2] = sBitChars[indexMap[((out[0] ^ out[1] ^ i) & 0xFF)]];
		}
		return new String(out);
	}

	/**
	 * A null or one-character stored value returns false before any charAt. Other lengths go
	 * through, and anything that is not exactly the 12 recomputed characters fails the final
	 * equals.
	 */
	public static boolean check(String pw, String enc_pw) {
		if (enc_pw == null || enc_pw.length() < 2)
			return false;

		char[] out = new char[12];

		out[0] = enc_pw.charAt(0);
		out[1] = enc_pw.charAt(1);

		byte pwBytes[] = new byte[0];
		if (pw != null) {
			try {
				pwBytes = pw.getBytes("8859_1");
			} catch (UnsupportedEncodingException e) {
			}
		}
		int len = pwBytes.length;

		// This loop must stay identical to the one in encript, byte handling included, or stored
		// values stop matching.
		for (int i = 0; i < 10; i++) {
			if (i < len)
				out[i + 2] = sBitChars[indexMap[((pwBytes[i] ^ out[0] ^ out[1] ^ i) & 0xFF)]];
			else
				out[i + 2] = sBitChars[indexMap[((out[0] ^ out[1] ^ i) & 0xFF)]];
		}
		return (new String(out)).equals(enc_pw);
	}

	/**
	 * The password is concatenated onto salt, so a null password hashes the text "null".
	 * getBytes() uses the platform default charset.
	 */
	public static String encryptString(String password) {
		String tmpPwd = salt + password;
		String encryptPwd = null;

		MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance("SHA-512");
			// A BigInteger with signum 1 reads the 64-byte digest as a non-negative number, and
			// toString(16) writes it in lowercase hex without leading zeros.
			encryptPwd = new BigInteger(1, messageDigest.digest(tmpPwd.getBytes())).toString(16);
		} catch (NoSuchAlgorithmException e) {
			Logger.error(e);
		} finally {
			// If getInstance threw, messageDigest is still null, and requireNonNull throws
			// NullPointerException here after the error is logged.
			Objects.requireNonNull(messageDigest).reset();
		}

		// 빅인티져로 리턴받는 경우 선행자리가 0일경우 자리수가 줄어들기 때문에 0으로 채번함
		if (Objects.requireNonNull(encryptPwd).length() < 128) {
			// A 64-byte digest is 128 hex digits. When its top nibble is zero, toString gives 127,
			// and one '0' restores 128: "0f3…" printed as "f3…" becomes "0f3…" again.
			encryptPwd = "0" + encryptPwd;
		}

		return encryptPwd;
	}

	/**
	 * Every call returns an equal key built from the salt bytes in the default charset. The
	 * algorithm name comes from jjwt's HS256, which is HmacSHA256 in JCA terms.
	 */
	public static Key generateSecretKey() {
		String keyString = salt;
		Key key = new SecretKeySpec(keyString.getBytes(), SignatureAlgorithm.HS256.getJcaName());
		return key;
	}

	public static void main(String[] args) {
		String passwd = "guest";
		String enc_pw = encript(passwd);

		// The first two characters are the random seed, so this line prints differently on each
		// run.
		String seed = enc_pw.substring(0, 2);
		System.out.println("seed:" + seed + ", passwd:" + passwd + ", final:" + enc_pw);

		// Checks a password other than the one just encoded.
		System.out.println("checked : " + check("hello", enc_pw));
	}
}
