/*
 * Token kind numbers and display strings shared by the SimpleCompAppend parser and its token
 * manager. Each kind number is an index into tokenImage; kinds from 19 upward have no named
 * constant, so the parser uses their numbers.
 */
package uk.ac.evmerel.dcs.automed.qproc.annotate.grammars.simpleCompAppend;

public interface SimpleCompAppendConstants {

  int EOF = 0;
  int COMP = 5;
  int LCOMP = 6;
  int SCOMP = 7;
  int BCOMP = 8;
  int VARTOKEN = 9;
  int CONSTOKEN = 10;
  int WRAPPERTOKEN = 11;
  int SYSVARTOKEN = 12;
  int STRTOKEN = 13;
  int NUMTOKEN = 14;
  int COMPARISONTOKEN = 15;
  int BOOLTOKEN = 16;
  int COMMA = 17;
  int APPEND = 18;

  int DEFAULT = 0;

  /**
   * Entry i is the text shown for kind i in parse errors; entries 1 to 4 are whitespace
   * characters.
   */
  String[] tokenImage = {
    "<EOF>",
    "\" \"",
    "\"\\t\"",
    "\"\\n\"",
    "\"\\r\"",
    "\"[\"",
    "\"L[\"",
    "\"S[\"",
    "\"B[\"",
    "<VARTOKEN>",
    "<CONSTOKEN>",
    "\"$wrapper\"",
    "<SYSVARTOKEN>",
    "<STRTOKEN>",
    "<NUMTOKEN>",
    "<COMPARISONTOKEN>",
    "<BOOLTOKEN>",
    "\",\"",
    "\"(++)\"",
    "\"(\"",
    "\")\"",
    "\"|\"",
    "\"]\"",
    "\"{\"",
    "\"}\"",
    "\";\"",
    "\"<-\"",
    "\":\"",
    "\"<<\"",
    "\">>\"",
  };

}
