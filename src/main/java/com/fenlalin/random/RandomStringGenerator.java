/*
 * Builds a 20-character string of uppercase letters and digits, picking one random character at a
 * time.
 */
package com.fenlalin.random;

import java.util.Random;

public class RandomStringGenerator {

	private static final String _CHAR = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
    private static final int RANDOM_STR_LENGTH = 20;

    public static String getRandomString() {
		StringBuffer randStr = new StringBuffer();
		for (int i = 0; i < RANDOM_STR_LENGTH; i++) {

			int number = getRandomNumber();
			char ch = _CHAR.charAt(number);
			randStr.append(ch);
		}
		return randStr.toString();
	}

	private static int getRandomNumber() {
		int randomInt = 0;
		Random randomGenerator = new Random();
		randomInt = randomGenerator.nextInt(_CHAR.length());
		// Random draws of 0 and 1 both map to index 0, and larger draws shift down by one, so
		// indexes range from 0 to 34.
		if (randomInt - 1 == -1) {
			return randomInt;
		} else {
			return randomInt - 1;
		}
	}

}
