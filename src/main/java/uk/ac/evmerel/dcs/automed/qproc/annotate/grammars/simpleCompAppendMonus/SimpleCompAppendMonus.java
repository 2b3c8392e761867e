/*
 * Recursive-descent parser for a small query language: parse reads one comprehension or scheme
 * reference, or a parenthesised APPENDMONUS form whose two operands may themselves be nested
 * APPENDMONUS forms. Each grammar method switches on the kind of the next token, which
 * fetchNextKind reads lazily and caches in nextKind until consumeToken moves past it. Tokens are
 * pulled from the token manager into a linked chain that starts at the token sentinel, so a peeked
 * token stays cached even after a failed match. Each successful consume increments generation, and
 * choice points that match none of their alternatives stamp jj_la1 with it, which lets
 * generateParseException list the token kinds expected at the failure point.
 */
package uk.ac.evmerel.dcs.automed.qproc.annotate.grammars.simpleCompAppendMonus;

import java.util.Vector;

import uk.ac.evmerel.dcs.automed.qproc.annotate.grammars.QueryParser;

public class SimpleCompAppendMonus extends QueryParser  implements SimpleCompAppendMonusConstants {
      public SimpleCompAppendMonusTokenManager token_source;
      SimpleCharStream inputStream;
      /**
       * token is the last token consumed (initially an empty sentinel whose next links to the
       * first real token); jj_nt is set by fetchNextKind to the token after it.
       */
      public Token token, jj_nt;
      /**
       * -1 means the next token's kind has not been looked at since the last consume, so each
       * switch below must call fetchNextKind first.
       */
      private int nextKind = -1;
      /**
       * Counts successful consumes; a choice point whose jj_la1 entry equals this value was tried
       * at the current input position.
       */
      private int generation;

    /**
     * Entry point: a token of kind 19 ("(" in tokenImage) selects the APPENDMONUS form, and the
     * comprehension or scheme openers select a simple operand. It returns after one complete
     * expression and does not read an end-of-file token.
     */
    final public void parse() throws ParseException {
    switch (nextKind == -1 ? fetchNextKind() : nextKind) {
    case  COMP:
    case  LCOMP:
    case  SCOMP:
    case  BCOMP:
    case  27:
    case  28:
      simpleSchemeOrSimpleComp();
      break;
    case  19:
      appendmonus();
      break;
    default:
      jj_la1[0] = generation;
      consumeToken(-1);
      throw new ParseException();
    }
  }

  /**
   * Grammar is "(" APPENDMONUS operand operand ")", where each operand is a comprehension, a
   * scheme or another parenthesised form, so nesting depth is limited only by the call stack.
   */
  final public void appendmonus() throws ParseException {
    consumeToken(19);
    consumeToken(APPENDMONUS);
    switch (nextKind == -1 ? fetchNextKind() : nextKind) {
    case  COMP:
    case  LCOMP:
    case  SCOMP:
    case  BCOMP:
    case  27:
    case  28:
      simpleSchemeOrSimpleComp();
      break;
    case  19:
      appendmonus();
      break;
    default:
      jj_la1[1] = generation;
      consumeToken(-1);
      throw new ParseException();
    }
    // The second operand repeats the first switch but records under index 2, so an error report
    // reflects only the choice point that failed.
    switch (nextKind == -1 ? fetchNextKind() : nextKind) {
    case  COMP:
    case  LCOMP:
    case  SCOMP:
    case  BCOMP:
    case  27:
    case  28:
      simpleSchemeOrSimpleComp();
      break;
    case  19:
      appendmonus();
      break;
    default:
      jj_la1[2] = generation;
      consumeToken(-1);
      throw new ParseException();
    }
    consumeToken(20);
  }

  /**
   * Comprehension openers go to simpleComprehension and ":" or "<<" go to simpleScheme; no other
   * token can start an operand.
   */
  final public void simpleSchemeOrSimpleComp() throws ParseException {
    switch (nextKind == -1 ? fetchNextKind() : nextKind) {
    case  COMP:
    case  LCOMP:
    case  SCOMP:
    case  BCOMP:
      simpleComprehension();
      break;
    case  27:
    case  28:
      simpleScheme();
      break;
    default:
      jj_la1[3] = generation;
      consumeToken(-1);
      throw new ParseException();
    }
  }

  /**
   * Grammar is one of the four opening brackets, a head tuple, "|", the qualifiers, then "]"; the
   * bracket kind is consumed but not kept.
   */
  final public void simpleComprehension() throws ParseException {
    switch (nextKind == -1 ? fetchNextKind() : nextKind) {
    case  COMP:
      consumeToken(COMP);
      break;
    case  LCOMP:
      consumeToken(LCOMP);
      break;
    case  SCOMP:
      consumeToken(SCOMP);
      break;
    case  BCOMP:
      consumeToken(BCOMP);
      break;
    default:
      jj_la1[4] = generation;
      consumeToken(-1);
      throw new ParseException();
    }
    // Kinds 21 and 22 are "|" and "]" in tokenImage.
    simpleTuple();
    consumeToken(21);
    simpleQuals();
    consumeToken(22);
  }

  /**
   * Accepts exactly one string, number or boolean token; any other kind raises a ParseException.
   */
  final public void constant() throws ParseException {
    switch (nextKind == -1 ? fetchNextKind() : nextKind) {
    case  STRTOKEN:
      consumeToken(STRTOKEN);
      break;
    case  NUMTOKEN:
      consumeToken(NUMTOKEN);
      break;
    case  BOOLTOKEN:
      consumeToken(BOOLTOKEN);
      break;
    default:
      jj_la1[5] = generation;
      consumeToken(-1);
      throw new ParseException();
    }
  }

  /**
   * The "{" and "}" around the variable list are each optional and are checked separately, so "x,
   * y" and "{x, y}" both parse here.
   */
  final public void simpleTuple() throws ParseException {
    switch (nextKind == -1 ? fetchNextKind() : nextKind) {
    case  23:
      consumeToken(23);
      break;
    default:
      jj_la1[6] = generation;
    }
    // At least one variable is required between the optional braces.
    seqOfVars();
    switch (nextKind == -1 ? fetchNextKind() : nextKind) {
    case  24:
      consumeToken(24);
      break;
    default:
      jj_la1[7] = generation;
    }
  }

  final public void variable() throws ParseException {
    switch (nextKind == -1 ? fetchNextKind() : nextKind) {
    case  VARTOKEN:
      consumeToken(VARTOKEN);
      break;
    case  SYSVARTOKEN:
      consumeToken(SYSVARTOKEN);
      break;
    default:
      jj_la1[8] = generation;
      consumeToken(-1);
      throw new ParseException();
    }
  }

  /**
   * Reads a variable then loops while a comma follows; a trailing comma fails inside variable
   * because it demands another variable.
   */
  final public void seqOfVars() throws ParseException {
    variable();
    while (true) {
      switch (nextKind == -1 ? fetchNextKind() : nextKind) {
      case  COMMA:
        consumeToken(COMMA);
        variable();
        break;
      default:
        jj_la1[9] = generation;
        return;
      }
    }
  }

  /**
   * Qualifiers are an optional leading filter followed by ";", one required generator, then any
   * number of "; generator" or "; filter". A filter starts with "(", while a generator starts with
   * a variable or "{", which is how the inner switch tells them apart.
   */
  final public void simpleQuals() throws ParseException {
    switch (nextKind == -1 ? fetchNextKind() : nextKind) {
    case  19:
      simpleFilter();
      consumeToken(25);
      break;
    default:
      jj_la1[10] = generation;
    }
    simpleGenerator();
    while (true) {
      switch (nextKind == -1 ? fetchNextKind() : nextKind) {
      case  25:
        consumeToken(25);
        // After ";" a qualifier must follow, so input ending in ";" before "]" fails at choice
        // point 12.
        switch (nextKind == -1 ? fetchNextKind() : nextKind) {
        case  VARTOKEN:
        case  SYSVARTOKEN:
        case  23:
          simpleGenerator();
          break;
        case  19:
          simpleFilter();
          break;
        default:
          jj_la1[12] = generation;
          consumeToken(-1);
          throw new ParseException();
        }
        break;
      default:
        jj_la1[11] = generation;
        return;
      }
    }
  }

  /**
   * Grammar is tuple "<-" source, where the source is a literal list opened by a plain "[" or a
   * scheme opened by ":" or "<<".
   */
  final public void simpleGenerator() throws ParseException {
    simpleTuple();
    consumeToken(26);
    // Only COMP is accepted here, so "L[", "S[" and "B[" cannot open a generator's literal list.
    switch (nextKind == -1 ? fetchNextKind() : nextKind) {
    case  COMP:
      simpleList();
      break;
    case  27:
    case  28:
      simpleScheme();
      break;
    default:
      jj_la1[13] = generation;
      consumeToken(-1);
      throw new ParseException();
    }
  }

  /**
   * Prefix comparison: "(" COMPARISONTOKEN left right ")", where each side is a variable or a
   * constant; for example a comparison between a variable and a number uses the variable branch
   * first, then the constant branch.
   */
  final public void simpleFilter() throws ParseException {
    consumeToken(19);
    consumeToken(COMPARISONTOKEN);
    switch (nextKind == -1 ? fetchNextKind() : nextKind) {
    case  VARTOKEN:
    case  SYSVARTOKEN:
      variable();
      break;
    case  STRTOKEN:
    case  NUMTOKEN:
    case  BOOLTOKEN:
      constant();
      break;
    default:
      jj_la1[14] = generation;
      consumeToken(-1);
      throw new ParseException();
    }
    switch (nextKind == -1 ? fetchNextKind() : nextKind) {
    case  VARTOKEN:
    case  SYSVARTOKEN:
      variable();
      break;
    case  STRTOKEN:
    case  NUMTOKEN:
    case  BOOLTOKEN:
      constant();
      break;
    default:
      jj_la1[15] = generation;
      consumeToken(-1);
      throw new ParseException();
    }
    consumeToken(20);
  }

  /**
   * A literal list is "[" then optional contents then "]", so an empty "[]" is accepted.
   */
  final public void simpleList() throws ParseException {
    consumeToken(COMP);
    simpleListTokens();
    consumeToken(22);
  }

  /**
   * An empty body is allowed: the outer default records choice point 19 and returns without error,
   * leaving "]" to simpleList.
   */
  final public void simpleListTokens() throws ParseException {
    switch (nextKind == -1 ? fetchNextKind() : nextKind) {
    case  STRTOKEN:
    case  NUMTOKEN:
    case  BOOLTOKEN:
    case  23:
      // The first element fixes the list's form: a constant starts a comma list of constants and
      // "{" starts a comma list of tuples, so the two cannot be mixed.
      switch (nextKind == -1 ? fetchNextKind() : nextKind) {
      case  STRTOKEN:
      case  NUMTOKEN:
      case  BOOLTOKEN:
        constant();
        label_1:
        while (true) {
          switch (nextKind == -1 ? fetchNextKind() : nextKind) {
          case  COMMA:
            ;
            break;
          default:
            jj_la1[16] = generation;
            break label_1;
          }
          consumeToken(COMMA);
          constant();
        }
        break;
      case  23:
        // Only the first tuple must begin with "{"; later tuples go through listTuple, where the
        // brace is optional.
        listTuple();
        label_2:
        while (true) {
          switch (nextKind == -1 ? fetchNextKind() : nextKind) {
          case  COMMA:
            ;
            break;
          default:
            jj_la1[17] = generation;
            break label_2;
          }
          consumeToken(COMMA);
          listTuple();
        }
        break;
      default:
        jj_la1[18] = generation;
        consumeToken(-1);
        throw new ParseException();
      }
      break;
    default:
      jj_la1[19] = generation;
    }
  }

  /**
   * Reads optional "{", one or more comma-separated constants, then optional "}"; as in
   * simpleTuple, the two braces are checked independently.
   */
  final public void listTuple() throws ParseException {
    switch (nextKind == -1 ? fetchNextKind() : nextKind) {
    case  23:
      consumeToken(23);
      break;
    default:
      jj_la1[20] = generation;
    }
    constant();
    label_3:
    while (true) {
      switch (nextKind == -1 ? fetchNextKind() : nextKind) {
      case  COMMA:
        ;
        break;
      default:
        jj_la1[21] = generation;
        break label_3;
      }
      consumeToken(COMMA);
      constant();
    }
    switch (nextKind == -1 ? fetchNextKind() : nextKind) {
    case  24:
      consumeToken(24);
      break;
    default:
      jj_la1[22] = generation;
    }
  }

  /**
   * The ":" form is ": peer : schema : model : cons : <<...>> : type" with six colons in total,
   * where each of the four names and the trailing string type may be left out but every colon and
   * the bracketed scheme are required. A bare "<<...>>" is also accepted.
   */
  final public void simpleScheme() throws ParseException {
    switch (nextKind == -1 ? fetchNextKind() : nextKind) {
    case  27:
      consumeToken(27);
      switch (nextKind == -1 ? fetchNextKind() : nextKind) {
      case  VARTOKEN:
      case  CONSTOKEN:
        peerName();
        break;
      default:
        jj_la1[23] = generation;
      }
      consumeToken(27);
      switch (nextKind == -1 ? fetchNextKind() : nextKind) {
      case  VARTOKEN:
      case  CONSTOKEN:
        schemaName();
        break;
      default:
        jj_la1[24] = generation;
      }
      consumeToken(27);
      switch (nextKind == -1 ? fetchNextKind() : nextKind) {
      case  VARTOKEN:
      case  CONSTOKEN:
        modelName();
        break;
      default:
        jj_la1[25] = generation;
      }
      consumeToken(27);
      switch (nextKind == -1 ? fetchNextKind() : nextKind) {
      case  VARTOKEN:
      case  CONSTOKEN:
        consName();
        break;
      default:
        jj_la1[26] = generation;
      }
      // The fifth colon is followed by a required pure scheme and then the sixth colon.
      consumeToken(27);
      pureScheme();
      consumeToken(27);
      switch (nextKind == -1 ? fetchNextKind() : nextKind) {
      case  STRTOKEN:
        type();
        break;
      default:
        jj_la1[27] = generation;
      }
      break;
    case  28:
      pureScheme();
      break;
    default:
      jj_la1[28] = generation;
      consumeToken(-1);
      throw new ParseException();
    }
  }

  /**
   * Kinds 28 and 29 are "<<" and ">>" in tokenImage, and at least one element is required between
   * them.
   */
  final public void pureScheme() throws ParseException {
    consumeToken(28);
    schemeSeq();
    consumeToken(29);
  }

  /**
   * peerName, schemaName, modelName and consName share the same rule, so they differ only in where
   * simpleScheme calls them.
   */
  final public void peerName() throws ParseException {
    varOrCons();
  }

  final public void schemaName() throws ParseException {
    varOrCons();
  }

  final public void modelName() throws ParseException {
    varOrCons();
  }

  final public void consName() throws ParseException {
    varOrCons();
  }

  /**
   * The type is a single string token.
   */
  final public void type() throws ParseException {
    consumeToken(STRTOKEN);
  }

  /**
   * Accepts a VARTOKEN or a CONSTOKEN and raises a ParseException on any other kind.
   */
  final public void varOrCons() throws ParseException {
    switch (nextKind == -1 ? fetchNextKind() : nextKind) {
    case  VARTOKEN:
      consumeToken(VARTOKEN);
      break;
    case  CONSTOKEN:
      consumeToken(CONSTOKEN);
      break;
    default:
      jj_la1[29] = generation;
      consumeToken(-1);
      throw new ParseException();
    }
  }

  /**
   * Comma-separated elements are read by recursion instead of a loop, so each extra element adds
   * one stack frame.
   */
  final public void schemeSeq() throws ParseException {
    schemeElement();
    switch (nextKind == -1 ? fetchNextKind() : nextKind) {
    case  COMMA:
      consumeToken(COMMA);
      schemeSeq();
      break;
    default:
      jj_la1[30] = generation;
    }
  }

  /**
   * An element is a variable or constant name optionally followed by ":" and a second name, or a
   * single string, or a single number.
   */
  final public void schemeElement() throws ParseException {
    switch (nextKind == -1 ? fetchNextKind() : nextKind) {
    case  VARTOKEN:
    case  CONSTOKEN:
      switch (nextKind == -1 ? fetchNextKind() : nextKind) {
      case  VARTOKEN:
        consumeToken(VARTOKEN);
        break;
      case  CONSTOKEN:
        consumeToken(CONSTOKEN);
        break;
      default:
        jj_la1[31] = generation;
        consumeToken(-1);
        throw new ParseException();
      }
      // The ":" suffix is optional, but once the colon is consumed a second name is mandatory.
      switch (nextKind == -1 ? fetchNextKind() : nextKind) {
      case  27:
        consumeToken(27);
        switch (nextKind == -1 ? fetchNextKind() : nextKind) {
        case  VARTOKEN:
          consumeToken(VARTOKEN);
          break;
        case  CONSTOKEN:
          consumeToken(CONSTOKEN);
          break;
        default:
          jj_la1[32] = generation;
          consumeToken(-1);
          throw new ParseException();
        }
        break;
      default:
        jj_la1[33] = generation;
      }
      break;
    case  STRTOKEN:
      consumeToken(STRTOKEN);
      break;
    case  NUMTOKEN:
      consumeToken(NUMTOKEN);
      break;
    default:
      jj_la1[34] = generation;
      consumeToken(-1);
      throw new ParseException();
    }
  }

  /**
   * One slot per choice point (indices 0 to 34), holding the generation at which that point last
   * failed to match.
   */
  private final int[] jj_la1 = new int[35];
  // bit masks of the token kinds expected at each choice point
  static private int[] jj_la1_0;
  static {
      jj_la1_0();
   }
   private static void jj_la1_0() {
      // Bit j of entry i is set when token kind j is one of the alternatives at choice point i;
      // entries line up with jj_la1 indices.
      jj_la1_0 = new int[] {0x180801e0,0x180801e0,0x180801e0,0x180001e0,0x1e0,0x16000,0x800000,0x1000000,0x1200,0x20000,0x80000,0x2000000,0x881200,0x18000020,0x17200,0x17200,0x20000,0x20000,0x816000,0x816000,0x800000,0x20000,0x1000000,0x600,0x600,0x600,0x600,0x2000,0x18000000,0x600,0x20000,0x600,0x600,0x8000000,0x6600,};
   }

  public SimpleCompAppendMonus(java.io.InputStream stream) {
    inputStream = new SimpleCharStream(stream, 1, 1);
    token_source = new SimpleCompAppendMonusTokenManager(inputStream);
    token = new Token();
    nextKind = -1;
    generation = 0;
    // Stamping -1 makes sure no choice point is counted as tried when generation is still 0.
    for (int i = 0; i < 35; i++) jj_la1[i] = -1;
  }

  /**
   * Resets the existing char stream and token manager so one parser can read new input; the old
   * token chain is dropped with the new sentinel.
   */
  public void ReInit(java.io.InputStream stream) {
    inputStream.ReInit(stream, 1, 1);
    token_source.ReInit(inputStream);
    token = new Token();
    nextKind = -1;
    generation = 0;
    for (int i = 0; i < 35; i++) jj_la1[i] = -1;
  }

  public SimpleCompAppendMonus(java.io.Reader stream) {
    inputStream = new SimpleCharStream(stream, 1, 1);
    token_source = new SimpleCompAppendMonusTokenManager(inputStream);
    token = new Token();
    nextKind = -1;
    generation = 0;
    for (int i = 0; i < 35; i++) jj_la1[i] = -1;
  }

  public void ReInit(java.io.Reader stream) {
    inputStream.ReInit(stream, 1, 1);
    token_source.ReInit(inputStream);
    token = new Token();
    nextKind = -1;
    generation = 0;
    for (int i = 0; i < 35; i++) jj_la1[i] = -1;
  }

  /**
   * No char stream is created here; the given token manager is used as is.
   */
  public SimpleCompAppendMonus(SimpleCompAppendMonusTokenManager tm) {
    token_source = tm;
    token = new Token();
    nextKind = -1;
    generation = 0;
    for (int i = 0; i < 35; i++) jj_la1[i] = -1;
  }

  public void ReInit(SimpleCompAppendMonusTokenManager tm) {
    token_source = tm;
    token = new Token();
    nextKind = -1;
    generation = 0;
    for (int i = 0; i < 35; i++) jj_la1[i] = -1;
  }

  /**
   * Advances one token, reusing a cached lookahead if present, and returns it when its kind
   * matches. On mismatch it moves token back and records the wanted kind in jj_kind before
   * throwing, so the error lists it and the peeked token stays cached.
   */
  private Token consumeToken(int kind) throws ParseException {
    Token oldToken;
    if ((oldToken = token).next != null) token = token.next;
    else token = token.next = token_source.getNextToken();
    // Clearing nextKind forces the next switch to peek past the new current token.
    nextKind = -1;
    if (token.kind == kind) {
      generation++;
      return token;
    }
    token = oldToken;
    jj_kind = kind;
    throw generateParseException();
  }

  /**
   * Advances one token without checking its kind and counts it as a successful step.
   */
  final public Token getNextToken() {
    if (token.next != null) token = token.next;
    else token = token.next = token_source.getNextToken();
    nextKind = -1;
    generation++;
    return token;
  }

  /**
   * Index 0 returns the current token and 1 the next one; each missing token on the way is lexed
   * and linked into the chain.
   */
  final public Token getToken(int index) {
    Token t = token;
    for (int i = 0; i < index; i++) {
      if (t.next != null) t = t.next;
      else t = t.next = token_source.getNextToken();
    }
    return t;
  }

  /**
   * Peeks at the token after token, lexing and linking it if needed, and caches its kind in
   * nextKind.
   */
  private int fetchNextKind() {
    if ((jj_nt = token.next) == null) {
      nextKind = (token.next = token_source.getNextToken()).kind;
      return nextKind;
    }
    nextKind = jj_nt.kind;
    return nextKind;
  }

  /**
   * Each expected kind is stored as a one-element int array to fit the ParseException constructor.
   */
  private Vector jj_expentries = new Vector();
  private int[] jj_expentry;
  /**
   * Kind wanted by the last failing consumeToken, or -1 when none is pending.
   */
  private int jj_kind = -1;

  /**
   * Builds the set of expected token kinds from jj_kind and from every choice point stamped at the
   * current generation, then reports them against the last token consumed, with names taken from
   * tokenImage.
   */
  public ParseException generateParseException() {
    jj_expentries.removeAllElements();
    boolean[] la1tokens = new boolean[30];
    for (int i = 0; i < 30; i++) {
      la1tokens[i] = false;
    }
    // Reset to -1 so the kind is not reported again by a later error.
    if (jj_kind >= 0) {
      la1tokens[jj_kind] = true;
      jj_kind = -1;
    }
    for (int i = 0; i < 35; i++) {
      // Only choice points tried since the last successful consume are counted; older stamps carry
      // a smaller generation and are skipped.
      if (jj_la1[i] == generation) {
        for (int j = 0; j < 32; j++) {
          if ((jj_la1_0[i] & (1<<j)) != 0) {
            la1tokens[j] = true;
          }
        }
      }
    }
    // Kinds are added in ascending order, so the expected list is sorted by kind number.
    for (int i = 0; i < 30; i++) {
      if (la1tokens[i]) {
        jj_expentry = new int[1];
        jj_expentry[0] = i;
        jj_expentries.addElement(jj_expentry);
      }
    }
    int[][] exptokseq = new int[jj_expentries.size()][];
    for (int i = 0; i < jj_expentries.size(); i++) {
      exptokseq[i] = (int[])jj_expentries.elementAt(i);
    }
    return new ParseException(token, exptokseq, tokenImage);
  }

  /**
   * No tracing state exists, so this and disable_tracing have no effect.
   */
  final public void enable_tracing() {
  }

  final public void disable_tracing() {
  }

}
