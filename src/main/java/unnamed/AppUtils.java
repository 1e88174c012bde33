/*
 * Static helpers for text validation, device checks and string encoding. The root check tries a
 * fixed list of su paths first and only then runs a shell lookup through hasSuBinary.
 * isPackageInstalled gets its package name by passing a constant through swapPairs and then
 * Base64, so those two steps must stay in that order. The validators are independent of each other
 * and share no state, and isAlphanumeric repeats the allowedChars set inline instead of reading
 * the field.
 */
package unnamed;

import android.content.Context;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

public final class AppUtils {
   private final String allowedChars = "0123456789*, QWERTYUIOPASDFGHJKLZXCVBNMqwertzuiopasdfghjklyxcvbnm";
   private String digitChars = "0123456789";
   private final String upperChars = "QWERTYUIOPASDFGHJKLZXCVBNM";
   public String phoneNumber = "+15550100123";

   /**
    * Writes value in base 30 with the most significant digit first. Because the modulus is 30,
    * only the first 30 characters of the alphabet string are ever used. Zero returns "&", and a
    * negative value skips the loop and returns an empty string. Example: 31 gives 31 % 30 = 1
    * ('b'), then 1 % 30 = 1 ('b'), so the result is "bb".
    */
   public static String encodeBase30(long value) {
      StringBuilder builder = new StringBuilder();
      if(value == 0L) {
         return "&";
      } else {
         while(value > 0L) {
            builder.insert(0, "abcdefghijklmnopqrstuvwxyz.:/?;,!@#$%^&*-+".charAt((int)(value % 30L)));
            value /= 30L;
         }

         return builder.toString();
      }
   }

   /**
    * Returns true at the first listed path that exists, so later paths are not probed. If none of
    * them exists, the result comes from the which-su lookup.
    */
   public static boolean isRooted() {
      String[] paths = new String[]{"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"};

      for(int index = 0; index < paths.length; ++index) {
         if(new File(paths[index]).exists()) {
            return true;
         }
      }

      return hasSuBinary();
   }

   public static boolean isPackageInstalled(Context context) {
      try {
         // The package name is the Base64 decode of the pair-swapped constant, and flag 0 is
         // Base64.DEFAULT. Any exception from getPackageInfo, including NameNotFoundException when
         // the package is absent, yields false.
         context.getPackageManager().getPackageInfo(new String(Base64.decode(swapPairs("mb0VmLulGZ293dQ="), 0)), 0);
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * Any 14-character string starting with 'A' is accepted with no further checks. Otherwise the
    * seventh character must be '0'. Indexing reaches position 14, so a shorter string throws
    * ArrayIndexOutOfBoundsException, which is not caught here. An empty string throws already at
    * chars[0].
    */
   public static boolean isValidCardNumber(String number) {
      char[] chars = number.toCharArray();
      if(chars[0] == 'A' && chars.length == 14) {
         return true;
      } else if(chars[6] != '0') {
         return false;
      } else {
         int sum = 0;

         try {
            // Strings whose characters at indices 11 through 14 are all '0' are rejected before
            // the checksum is computed.
            if(chars[14] == '0' && chars[13] == '0' && chars[12] == '0' && chars[11] == '0') {
               return false;
            }

            // Luhn checksum: every second digit is doubled and its digits summed
            int[] digits = new int[15];

            // Odd indices are doubled, and a product of 10 or more is reduced by 9, which equals
            // summing its two digits (7 → 14 → 5). Even indices count as they are. The digits
            // array holds 15 entries, so input longer than 15 characters throws
            // ArrayIndexOutOfBoundsException, which the NumberFormatException handler does not
            // catch.
            for(int index = 0; index < chars.length; ++index) {
               if(index > 0 && index % 2 != 0) {
                  digits[index] = Integer.parseInt(String.valueOf(chars[index])) * 2;
                  if(digits[index] >= 10) {
                     digits[index] = digits[index] - 10 + 1;
                  }
               } else {
                  digits[index] = Integer.parseInt(String.valueOf(chars[index]));
               }

               sum += digits[index];
            }
         } catch (NumberFormatException e) {
            e.printStackTrace();
            System.out.println("error cek");
            return false;
         }

         // The number is valid when the weighted sum is a multiple of 10; for example, a sum of 60
         // passes and 61 fails.
         return sum % 10 == 0;
      }
   }

   /**
    * Matching ignores case, because both the text and each word are lower-cased. A word counts
    * when it is followed by a space, preceded by a space, or makes up the whole text. A word
    * buried inside a longer token, with no space on either side, does not match.
    */
   public static boolean containsBadWord(String text) {
      String lower = text.toLowerCase();
      String[] words = new String[]{"#", "fuck", "asu", "bajingan", "bangsat", "tempik", "lonte", "itil", "jembut", "tai", "babi", "anjing", "kirik", "cocot", "congor", "pejuh", "bejuh", "sperma", "meki", "vagina", "ngentot", "kenthu", "Monyet", "Kunyuk", "bajingan", "Kontol", "Memek", "Ngentot", "Perek", "Pecun", "Banci", "Jablay", "Bego", "Goblok", "Idiot", "Geblek", "Orang", "Gila", "Sinting", "Tolol", "Sarap", "Setan", "Keparat", "Ngehe", "Bejad", "Gembel", "Brengsek", "Janchuk", "toge", "jembut", "gatel", "kakeane", "uteke", "matane", "ndasmu", "Jancuk", "Kampret", "Toke", "Kodok", "Berak", "Alay", "Maho", "Panjul", "Kentu", "Bolor", "sarkem", "Celek", "Pejring", "Bangke", "PeMae", "PeNdok", "Kiriiik", "Janngkriik", "Sikak", "Janchuk", "Kampret", "Kunyuk", "Toke", "Kodok", "Berak", "Alay", "Maho", "Kere", "Panjul", "Kentu", "Bolor", "Sarem", "Kebluk", "Medi", "Celek", "Kupret", "Cabul", "Bitch", "AssHole", "Fuck", "Dick", "Hell", "Silly", "Tacky", "Cheesy", "Damn", "Stupid", "Crazy", "Dumb", "bangsat", "kere", "congor", "upil", "kopok", "pejuh", "bejuh", "sperma", "meki", "vagina", "viagra", "appbrand", "A P P B R A N D"};

      for(int index = 0; index < words.length; ++index) {
         String word = words[index];
         if(lower.contains(word.toLowerCase() + " ")) {
            return true;
         }

         if(lower.contains(" " + word.toLowerCase())) {
            return true;
         }

         if(lower.contains(word.toLowerCase()) && lower.length() == word.length()) {
            return true;
         }
      }

      // Text without any letter is rejected as well
      return !text.matches(".*[a-zA-Z]+.*");
   }

   /**
    * Runs which su and treats any line of output as a found binary. Any failure to start or read
    * the process, including a missing which binary, returns false. The finally block destroys the
    * process on every path.
    */
   private static boolean hasSuBinary() {
      Process process = null;

      try {
         String[] command = new String[]{"/system/xbin/which", "su"};
         process = Runtime.getRuntime().exec(command);
         BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
         return reader.readLine() != null;
      } catch (Throwable e) {
         return false;
      } finally {
         if(process != null) {
            process.destroy();
         }

      }
   }

   /**
    * Returns true only if every character is a digit, '*', ',', a space or an ASCII letter. Empty
    * text returns true. The allowed array is rebuilt for each character checked.
    */
   public static boolean isAlphanumeric(String text) {
      char[] chars = text.toCharArray();
      int length = chars.length;

      for(int index = 0; index < length; ++index) {
         char current = chars[index];
         char[] allowed = "0123456789*, QWERTYUIOPASDFGHJKLZXCVBNMqwertzuiopasdfghjklyxcvbnm".toCharArray();
         int allowedLength = allowed.length;
         boolean matched = false;

         for(int allowedIndex = 0; allowedIndex < allowedLength; ++allowedIndex) {
            if(allowed[allowedIndex] == current) {
               matched = true;
               break;
            }
         }

         if(!matched) {
            return false;
         }
      }

      return true;
   }

   /**
    * Returns true when Integer.parseInt accepts the text, so a leading sign is allowed. Empty
    * text, decimals, values outside the int range and null all return false.
    */
   public static boolean isNumeric(String text) {
      try {
         Integer.parseInt(text);
         return true;
      } catch (NumberFormatException e) {
         return false;
      }
   }

   // Swaps each pair of adjacent characters unless the second one is '='
   public static String swapPairs(String text) {
      StringBuilder builder = new StringBuilder();
      char[] source = text.toCharArray();
      char[] swapped = new char[source.length];
      int index = 0;

      // Pairs start at even indices, so an odd-length input keeps its last character in place.
      // Example: "abc=d" becomes "ba", then "c=" stays unchanged because its second character is
      // '=', then "d" stands alone, giving "bac=d".
      while(index < source.length) {
         int next = index + 1;
         if(next < source.length) {
            if(source[next] != '=') {
               swapped[index] = source[next];
               swapped[next] = source[index];
            } else {
               swapped[index] = source[index];
               swapped[next] = source[next];
            }

            builder.append(swapped[index]);
            builder.append(swapped[next]);
         } else {
            swapped[index] = source[index];
            builder.append(swapped[index]);
         }

         index += 2;
      }

      return builder.toString();
   }
}
