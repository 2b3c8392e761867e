package uk.ac.evmerel.dcs.automed.qproc.annotate.grammars.simpleCompAppendMonus;

/**
 * Token literal values and constants.
 */
public interface SimpleCompAppendMonusConstants {

  /** End of File. */
  int EOF = 0;
  /** RegularExpression Id. */
  int COMP = 5;
  /** RegularExpression Id. */
  int LCOMP = 6;
  /** RegularExpression Id. */
  int SCOMP = 7;
  /** RegularExpression Id. */
  int BCOMP = 8;
  /** RegularExpression Id. */
  int VARTOKEN = 9;
  /** RegularExpression Id. */
  int CONSTOKEN = 10;
  /** RegularExpression Id. */
  int WRAPPERTOKEN = 11;
  /** RegularExpression Id. */
  int SYSVARTOKEN = 12;
  /** RegularExpression Id. */
  int STRTOKEN = 13;
  /** RegularExpression Id. */
  int NUMTOKEN = 14;
  /** RegularExpression Id. */
  int COMPARISONTOKEN = 15;
  /** RegularExpression Id. */
  int BOOLTOKEN = 16;
  /** RegularExpression Id. */
  int COMMA = 17;
  /** RegularExpression Id. */
  int APPENDMONUS = 18;

  /** Lexical state. */
  int DEFAULT = 0;

  /** Literal token values. */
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
    "<APPENDMONUS>",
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
