package com.renralia.hrmwbkslite.UtilityClass;

public class LavenshteinAlgorithm {

    /**
     * Edit distance after normalising both strings. Example: "Gita!" and "geeta" become "gita" and
     * "geeta", distance 2.
     */
    public static int levenshteinDistance(String str1, String str2) {

        // Convert both strings to lowercase for case-insensitive comparison
        // Keep only English letters and digits in both strings
        str1 = str1.toLowerCase().replace(" ", "").replaceAll("[^a-zA-Z0-9]", "");
        str2 = str2.toLowerCase().replace(" ", "").replaceAll("[^a-zA-Z0-9]", "");

        int len1 = str1.length() + 1;
        int len2 = str2.length() + 1;

        // dp[i][j] is the distance between the first i characters of str1 and the first j of str2.
        int[][] dp = new int[len1][len2];

        // Fill the table, with the base cases in the first row and column
        for (int i = 0; i <= str1.length(); i++) {
            for (int j = 0; j <= str2.length(); j++) {
                if (i == 0) {
                    dp[i][j] = j;
                } else if (j == 0) {
                    dp[i][j] = i;
                } else {
                    dp[i][j] = Math.min(
                            (dp[i - 1][j - 1] + (str1.charAt(i - 1) == str2.charAt(j - 1) ? 0 : 1)), // Substitution cost
                            Math.min(dp[i - 1][j] + 1, // Deletion
                                    dp[i][j - 1] + 1) // Insertion
                    );
                }
            }
        }

        return dp[str1.length()][str2.length()];

    }

}
