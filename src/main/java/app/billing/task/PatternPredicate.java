package app.billing.task;

import java.util.function.Predicate;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOCase;

public final class PatternPredicate implements Predicate {
   public final String pattern;
   public final int mode;

   public PatternPredicate(String pattern, int mode) {
      super();
      this.mode = mode;
      this.pattern = pattern;
   }

   /**
    * Mode 0 tests for exact string equality, mode 1 matches an IOCase by its name, and any other mode runs a
    * wildcard match.
    */
   @Override
   public final boolean test(Object value) {
      boolean result;
      switch(this.mode) {
      case 0:
         String expected = this.pattern;
         // A null pattern throws here, while a null value simply fails the match.
         result = expected.equals((String)value);
         break;
      case 1:
         String name = this.pattern;
         result = ((IOCase)value).getName().equals(name);
         break;
      default:
         result = FilenameUtils.wildcardMatch(this.pattern, (String)value);
      }

      return result;
   }
}
