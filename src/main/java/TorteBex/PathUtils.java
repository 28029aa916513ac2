/*
 * Path helpers: one returns the system temp directory, the other joins a base and a relative child
 * and turns both slash styles into the platform separator.
 */
package TorteBex;

import java.io.File;

class PathUtils {
   public static String getTempDir() {
      return System.getProperty("java.io.tmpdir");
   }

   public static String joinPath(String base, String child) {
      if (base != null && base.length() != 0) {
         if (child != null && child.length() != 0) {
            // A child that starts with either slash counts as absolute and is returned unchanged.
            if (!child.startsWith("\\") && !child.startsWith("/")) {
               String joined = base.replaceAll("\\\\", "/");
               String normalizedChild = child.replaceAll("\\\\", "/");
               if (!joined.endsWith("/")) {
                  joined = joined + "/";
               }

               joined = joined + normalizedChild;
               // Backslashes are special in replaceAll replacements, so a backslash separator is
               // doubled first; e.g. on Windows, base "C:\tmp" and child "a/b" become
               // "C:\tmp\a\b".
               String separator = File.separator.replaceAll("\\\\", "\\\\\\\\");
               return joined.replaceAll("/", separator);
            } else {
               return child;
            }
         } else {
            return base;
         }
      } else {
         return child;
      }
   }
}
