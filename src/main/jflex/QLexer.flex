/* JFlex spec for QLexer, the scanner of QParser (see cup/QParser.cup). Every token carries its
 * source text as a String value: IDENT, INT, DOUBLE, LONGDOUBLE, STRING ('..' incl. quotes),
 * STRING1, TRUE, FALSE, VARONSCHEME (name:<<..>>), SCHEMEBODY (schemes nested in it included) and the operator tokens. The
 * grouping of operators into BOPxx tokens is arbitrary: the parser turns every operator into the
 * head "(op)" and has one precedence level for all of them.
 */
package uk.ac.evmerel.dcs.automed.qproc.iql;
import java_cup.runtime.Symbol;
%%
%class QLexer
%public
%cupsym QSym
%cup
%unicode
%line
%column
%state SCHEME, AFTERCOLON
%yylexthrow ParseException
%{
  /** Reads the text from a byte stream (ASG(File) uses this). */
  public QLexer(java.io.InputStream in) { this(new java.io.InputStreamReader(in)); }

  private Symbol sym(int id) { return new Symbol(id, yyline, yycolumn, yytext()); }

  /** The body of the scheme being read, which may hold schemes, <<<<a,b>>,c>>, and how many of them are open. */
  private StringBuffer body = new StringBuffer();
  private int depth;
%}
IDENT = [A-Za-z_$][A-Za-z0-9_$]*
WS = [ \t\r\n\f]+
%%
<YYINITIAL> {
  {WS}            { }
  "let"           { return sym(QSym.LET); }
  "in"            { return sym(QSym.IN); }
  "lambda"        { return sym(QSym.LAMBDA); }
  "True"          { return sym(QSym.TRUE); }
  "False"         { return sym(QSym.FALSE); }
  "and"           { return sym(QSym.BOPAND); }
  "or"            { return sym(QSym.BOPOR); }
  "div" | "mod" | "*" | "/"   { return sym(QSym.DB); }
  "->"            { return sym(QSym.ARROW); }
  "<-"            { return sym(QSym.LARROW); }
  "<<"            { yybegin(SCHEME); return sym(QSym.SCHEMEOPEN); }
  "<=" | ">="     { return sym(QSym.BOPLE); }
  "<>" | "!=" | "="  { return sym(QSym.BOPEQ); }
  "<" | ">"       { return sym(QSym.BOPLT); }
  "++" | "--"     { return sym(QSym.BOPMG); }
  "+" | "-"       { return sym(QSym.BOPPL); }
  "L["            { return sym(QSym.LLBRACK); }
  "S["            { return sym(QSym.SLBRACK); }
  "B["            { return sym(QSym.BLBRACK); }
  "["             { return sym(QSym.LBRACK); }
  "]"             { return sym(QSym.RBRACK); }
  "{"             { return sym(QSym.LBRACE); }
  "}"             { return sym(QSym.RBRACE); }
  "("             { return sym(QSym.LPAREN); }
  ")"             { return sym(QSym.RPAREN); }
  "|"             { return sym(QSym.BAR); }
  ";"             { return sym(QSym.SEMI); }
  ","             { return sym(QSym.COMMA); }
  ":"             { yybegin(AFTERCOLON); return sym(QSym.COLON); }
  {IDENT} ":<<" [^>]* ">>"    { return sym(QSym.VARONSCHEME); }
  [0-9]+ ("." [0-9]+)? [eE] [+-]? [0-9]+  { return sym(QSym.LONGDOUBLE); }
  [0-9]+ "." [0-9]+  { return sym(QSym.DOUBLE); }
  [0-9]+          { return sym(QSym.INT); }
  "'" [^']* "'"   { return sym(QSym.STRING); }
  \" [^\"]* \"    { return sym(QSym.STRING1); }
  {IDENT}         { return sym(QSym.IDENT); }
}
<AFTERCOLON> {
  {WS}            { }
  ":"             { return sym(QSym.COLON); }
  "<<"            { yybegin(SCHEME); return sym(QSym.SCHEMEOPEN); }
  {IDENT}         { yybegin(YYINITIAL); return sym(QSym.IDENT); }
  "'" [^']* "'"   { yybegin(YYINITIAL); return sym(QSym.STRING); }
  [^]             { yypushback(1); yybegin(YYINITIAL); }
}
<SCHEME> {
  ">>"            { if (depth > 0) { depth--; body.append(yytext()); }
                    else if (body.length() > 0) { yypushback(2); Symbol s = new Symbol(QSym.SCHEMEBODY, yyline, yycolumn, body.toString()); body.setLength(0); return s; }
                    else { yybegin(YYINITIAL); return sym(QSym.SCHEMECLOSE); } }
  "<<"            { depth++; body.append(yytext()); }
  [^<>]+ | "<" | ">"  { body.append(yytext()); }
}
<YYINITIAL,SCHEME> [^]  { throw new ParseException("Illegal character <" + yytext() + "> at line " + (yyline + 1) + ", column " + (yycolumn + 1)); }
