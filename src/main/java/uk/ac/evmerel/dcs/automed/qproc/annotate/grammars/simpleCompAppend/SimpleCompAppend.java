/*
 * Recursive-descent recogniser for queries that are a comprehension, a scheme reference, or a
 * nested append of two such queries. It checks syntax only and builds no result, so success simply
 * means returning without a ParseException. parse picks the first rule. Each rule method peeks the
 * next token kind through jj_ntk, consumes the kinds it expects with jj_consume_token, and
 * recurses into the rules it contains. Tokens come from SimpleCompAppendTokenManager and are kept
 * as a linked list starting at token. Each choice point records jj_gen in jj_la1 so that
 * generateParseException can list every kind that would have been accepted where parsing failed.
 */
package uk.ac.evmerel.dcs.automed.qproc.annotate.grammars.simpleCompAppend;

import java.io.InputStream;
import java.io.Reader;
import java.util.Vector;

import uk.ac.evmerel.dcs.automed.qproc.annotate.grammars.QueryParser;

public class SimpleCompAppend extends QueryParser
        implements SimpleCompAppendConstants {

    /**
     * Supplies tokens on demand; the methods that advance or peek call it only when the list after
     * token has no next entry yet.
     */
    public SimpleCompAppendTokenManager token_source;
    SimpleCharStream jj_input_stream;
    /**
     * Last consumed token; it starts as an empty Token whose next chain holds any tokens already
     * read ahead.
     */
    public Token token;
    /**
     * Token seen by the last jj_ntk peek; it is set only as a side effect of that peek.
     */
    public Token jj_nt;
    /**
     * Cached kind of the token after token, or -1 when it must be read again; every advance resets
     * it to -1 so a stale kind is never used.
     */
    private int jj_ntk;
    /**
     * Counts successful advances; a choice point whose jj_la1 slot equals this value was tried at
     * the current position.
     */
    private int jj_gen;

    /**
     * Entry rule: a query starts with one of the comprehension brackets, ":" or "<<" (kinds 5 to
     * 8, 27, 28), or with "(" (kind 19) for an append. It returns after one complete query and
     * does not itself read up to EOF.
     */
    public final void parse() throws ParseException {
        // jj_ntk stays -1 until the next kind is fetched, so the fetch happens once per position
        // and later switches reuse the cached kind.
        switch (jj_ntk==-1 ? jj_ntk() : jj_ntk) {
            case 5: case 6: case 7: case 8: case 27: case 28:
                simpleSchemeOrSimpleComp();
                break;
            case 19:
                append();
                break;
            default:
                // Records that this choice point failed at the current position, then consumes
                // kind -1, which no kind in tokenImage has, so jj_consume_token throws the
                // exception built by generateParseException with the expected kinds gathered from
                // jj_la1. The same pattern ends every throwing default branch below.
                jj_la1[0] = jj_gen;
                jj_consume_token(-1);
                throw new ParseException();
        }
    }

    /**
     * Matches "(" "(++)" operand operand ")", where each operand is a comprehension, a scheme or
     * another append, so appends nest to any depth through recursion, e.g. ( (++) Q1 ( (++) Q2 Q3
     * ) ) with each Q a comprehension or scheme.
     */
    public final void append() throws ParseException {
        jj_consume_token(19);
        jj_consume_token(18);
        switch (jj_ntk==-1 ? jj_ntk() : jj_ntk) {
            case 5: case 6: case 7: case 8: case 27: case 28:
                simpleSchemeOrSimpleComp();
                break;
            case 19:
                append();
                break;
            default:
                jj_la1[1] = jj_gen;
                jj_consume_token(-1);
                throw new ParseException();
        }
        // The second operand accepts the same starts as the first; it has its own jj_la1 slot, as
        // every choice point does.
        switch (jj_ntk==-1 ? jj_ntk() : jj_ntk) {
            case 5: case 6: case 7: case 8: case 27: case 28:
                simpleSchemeOrSimpleComp();
                break;
            case 19:
                append();
                break;
            default:
                jj_la1[2] = jj_gen;
                jj_consume_token(-1);
                throw new ParseException();
        }
        jj_consume_token(20);
    }

    /**
     * "[", "L[", "S[" and "B[" (kinds 5 to 8) open a comprehension, while ":" and "<<" (kinds 27,
     * 28) open the two scheme forms.
     */
    public final void simpleSchemeOrSimpleComp() throws ParseException {
        switch (jj_ntk==-1 ? jj_ntk() : jj_ntk) {
            case 5: case 6: case 7: case 8:
                simpleComprehension();
                break;
            case 27: case 28:
                simpleScheme();
                break;
            default:
                jj_la1[3] = jj_gen;
                jj_consume_token(-1);
                throw new ParseException();
        }
    }

    /**
     * The form is an opening bracket, a head tuple, "|", the qualifiers and "]"; all four opening
     * brackets share the closing "]" (kind 22).
     */
    public final void simpleComprehension() throws ParseException {
        switch (jj_ntk==-1 ? jj_ntk() : jj_ntk) {
            case 5:
                jj_consume_token(5);
                break;
            case 6:
                jj_consume_token(6);
                break;
            case 7:
                jj_consume_token(7);
                break;
            case 8:
                jj_consume_token(8);
                break;
            default:
                jj_la1[4] = jj_gen;
                jj_consume_token(-1);
                throw new ParseException();
        }
        simpleTuple();
        jj_consume_token(21);
        simpleQuals();
        jj_consume_token(22);
    }

    /**
     * A literal: one string, number or boolean token.
     */
    public final void constant() throws ParseException {
        switch (jj_ntk==-1 ? jj_ntk() : jj_ntk) {
            case STRTOKEN:
                jj_consume_token(STRTOKEN);
                break;
            case NUMTOKEN:
                jj_consume_token(NUMTOKEN);
                break;
            case BOOLTOKEN:
                jj_consume_token(BOOLTOKEN);
                break;
            default:
                jj_la1[5] = jj_gen;
                jj_consume_token(-1);
                throw new ParseException();
        }
    }

    /**
     * Head of a comprehension or generator: variables separated by commas, with an optional "{"
     * before them and an optional "}" after, each tested on its own.
     */
    public final void simpleTuple() throws ParseException {
        switch (jj_ntk==-1 ? jj_ntk() : jj_ntk) {
            case 23:
                jj_consume_token(23);
                break;
            default:
                jj_la1[6] = jj_gen;
                ;
        }
        seqOfVars();
        switch (jj_ntk==-1 ? jj_ntk() : jj_ntk) {
            case 24:
                jj_consume_token(24);
                break;
            default:
                jj_la1[7] = jj_gen;
                ;
        }
    }

    /**
     * Accepts an ordinary variable token or a system variable token.
     */
    public final void variable() throws ParseException {
        switch (jj_ntk==-1 ? jj_ntk() : jj_ntk) {
            case VARTOKEN:
                jj_consume_token(VARTOKEN);
                break;
            case SYSVARTOKEN:
                jj_consume_token(SYSVARTOKEN);
                break;
            default:
                jj_la1[8] = jj_gen;
                jj_consume_token(-1);
                throw new ParseException();
        }
    }

    /**
     * Reads one variable, then loops while a comma follows; for v , w , u it makes three variable
     * calls and stops at the first non-comma, leaving that token unread.
     */
    public final void seqOfVars() throws ParseException {
        variable();
        while (true) {
            switch (jj_ntk==-1 ? jj_ntk() : jj_ntk) {
                case COMMA:
                    break;
                default:
                    jj_la1[9] = jj_gen;
                    return;
            }
            jj_consume_token(COMMA);
            variable();
        }
    }

    /**
     * Qualifiers are separated by ";" (kind 25): an optional leading filter, then a required
     * generator, then any mix of generators and filters, e.g. filter ; generator ; filter. A
     * leading filter must therefore be followed by a generator.
     */
    public final void simpleQuals() throws ParseException {
        switch (jj_ntk==-1 ? jj_ntk() : jj_ntk) {
            case 19:
                simpleFilter();
                jj_consume_token(25);
                break;
            default:
                jj_la1[10] = jj_gen;
                ;
        }
        simpleGenerator();
        while (true) {
            switch (jj_ntk==-1 ? jj_ntk() : jj_ntk) {
                case 25:
                    break;
                default:
                    jj_la1[11] = jj_gen;
                    return;
            }
            jj_consume_token(25);
            // After ";" the next token decides: a variable or "{" can only begin a generator's
            // tuple, while "(" (kind 19) begins a filter.
            switch (jj_ntk==-1 ? jj_ntk() : jj_ntk) {
                case VARTOKEN:
                case SYSVARTOKEN:
                case 23:
                    simpleGenerator();
                    break;
                case 19:
                    simpleFilter();
                    break;
                default:
                    jj_la1[12] = jj_gen;
                    jj_consume_token(-1);
                    throw new ParseException();
            }
        }
    }

    /**
     * Binds a tuple to a source after "<-" (kind 26); the source is a plain "[" list or a scheme,
     * so L[, S[ and B[ are not accepted here.
     */
    public final void simpleGenerator() throws ParseException {
        simpleTuple();
        jj_consume_token(26);
        switch (jj_ntk==-1 ? jj_ntk() : jj_ntk) {
            case 5:
                simpleList();
                break;
            case 27: case 28:
                simpleScheme();
                break;
            default:
                jj_la1[13] = jj_gen;
                jj_consume_token(-1);
                throw new ParseException();
        }
    }

    /**
     * Prefix comparison: "(", a comparison token, then two operands that are each a variable or a
     * literal, then ")".
     */
    public final void simpleFilter() throws ParseException {
        jj_consume_token(19);
        jj_consume_token(15);
        switch (jj_ntk==-1 ? jj_ntk() : jj_ntk) {
            case VARTOKEN:
            case SYSVARTOKEN:
                variable();
                break;
            case STRTOKEN:
            case NUMTOKEN:
            case BOOLTOKEN:
                constant();
                break;
            default:
                jj_la1[14] = jj_gen;
                jj_consume_token(-1);
                throw new ParseException();
        }
        switch (jj_ntk==-1 ? jj_ntk() : jj_ntk) {
            case VARTOKEN:
            case SYSVARTOKEN:
                variable();
                break;
            case STRTOKEN:
            case NUMTOKEN:
            case BOOLTOKEN:
                constant();
                break;
            default:
                jj_la1[15] = jj_gen;
                jj_consume_token(-1);
                throw new ParseException();
        }
        jj_consume_token(20);
    }

    /**
     * Inline list: "[", the items, then "]", as in [c, c] or [{c, c}, {c}] with c a literal.
     */
    public final void simpleList() throws ParseException {
        jj_consume_token(5);
        simpleListTokens();
        jj_consume_token(22);
    }

    /**
     * Items are either all literals or all tuples, separated by commas; the kind of the first item
     * decides which, and no items at all gives an empty list.
     */
    public final void simpleListTokens() throws ParseException {
        switch (jj_ntk==-1 ? jj_ntk() : jj_ntk) {
            case STRTOKEN:
            case NUMTOKEN:
            case BOOLTOKEN:
            case 23:
                switch (jj_ntk==-1 ? jj_ntk() : jj_ntk) {
                    case STRTOKEN:
                    case NUMTOKEN:
                    case BOOLTOKEN:
                        constant();
                        // This loop leaves only by return, so control never falls from this case
                        // into the tuple case.
                        while (true) {
                            switch (jj_ntk==-1 ? jj_ntk() : jj_ntk) {
                                case COMMA:
                                    break;
                                default:
                                    jj_la1[16] = jj_gen;
                                    return;
                            }
                            jj_consume_token(COMMA);
                            constant();
                        }
                    case 23:
                        listTuple();
                        // Trace of {c, c}, {c}: listTuple reads "{", c, ",", c and the closing
                        // "}"; the comma after that then starts the next listTuple.
                        while (true) {
                            switch (jj_ntk==-1 ? jj_ntk() : jj_ntk) {
                                case COMMA:
                                    break;
                                default:
                                    jj_la1[17] = jj_gen;
                                    return;
                            }
                            jj_consume_token(COMMA);
                            listTuple();
                        }
                    default:
                        jj_la1[18] = jj_gen;
                        jj_consume_token(-1);
                        throw new ParseException();
                }
            default:
                jj_la1[19] = jj_gen;
                ;
        }
    }

    /**
     * Like simpleTuple but over literals: an optional "{", literals separated by commas, then an
     * optional "}".
     */
    public final void listTuple() throws ParseException {
        switch (jj_ntk==-1 ? jj_ntk() : jj_ntk) {
            case 23:
                jj_consume_token(23);
                break;
            default:
                jj_la1[20] = jj_gen;
                ;
        }
        constant();
        while (true) {
            switch (jj_ntk==-1 ? jj_ntk() : jj_ntk) {
                case COMMA:
                    break;
                default:
                    jj_la1[21] = jj_gen;
                    // The closing brace is tested only once no comma follows, so the comma loop
                    // finishes before "}" is taken.
                    switch (jj_ntk==-1 ? jj_ntk() : jj_ntk) {
                        case 24:
                            jj_consume_token(24);
                            break;
                        default:
                            jj_la1[22] = jj_gen;
                            ;
                    }
                    return;
            }
            jj_consume_token(COMMA);
            constant();
        }
    }

    /**
     * The full form has six ":" (kind 27): ": peer : schema : model : cons : << ... >> : type".
     * The four names and the string type may each be left out, so the shortest full form is
     * ":::::<<e>>:". The short form is a bare << ... >>.
     */
    public final void simpleScheme() throws ParseException {
        switch (jj_ntk==-1 ? jj_ntk() : jj_ntk) {
            case 27:
                jj_consume_token(27);
                switch (jj_ntk==-1 ? jj_ntk() : jj_ntk) {
                    case VARTOKEN:
                    case CONSTOKEN:
                        peerName();
                        break;
                    default:
                        jj_la1[23] = jj_gen;
                        ;
                }
                jj_consume_token(27);
                switch (jj_ntk==-1 ? jj_ntk() : jj_ntk) {
                    case VARTOKEN:
                    case CONSTOKEN:
                        schemaName();
                        break;
                    default:
                        jj_la1[24] = jj_gen;
                        ;
                }
                jj_consume_token(27);
                switch (jj_ntk==-1 ? jj_ntk() : jj_ntk) {
                    case VARTOKEN:
                    case CONSTOKEN:
                        modelName();
                        break;
                    default:
                        jj_la1[25] = jj_gen;
                        ;
                }
                jj_consume_token(27);
                switch (jj_ntk==-1 ? jj_ntk() : jj_ntk) {
                    case VARTOKEN:
                    case CONSTOKEN:
                        consName();
                        break;
                    default:
                        jj_la1[26] = jj_gen;
                        ;
                }
                jj_consume_token(27);
                pureScheme();
                jj_consume_token(27);
                switch (jj_ntk==-1 ? jj_ntk() : jj_ntk) {
                    case STRTOKEN:
                        type();
                        break;
                    default:
                        jj_la1[27] = jj_gen;
                        ;
                }
                break;
            case 28:
                pureScheme();
                break;
            default:
                jj_la1[28] = jj_gen;
                jj_consume_token(-1);
                throw new ParseException();
        }
    }

    /**
     * Scheme body: "<<", a comma-separated element sequence, then ">>".
     */
    public final void pureScheme() throws ParseException {
        jj_consume_token(28);
        schemeSeq();
        jj_consume_token(29);
    }

    /**
     * peerName, schemaName, modelName and consName all accept a variable or constructor token;
     * only their place in simpleScheme tells them apart.
     */
    public final void peerName() throws ParseException {
        varOrCons();
    }

    public final void schemaName() throws ParseException {
        varOrCons();
    }

    public final void modelName() throws ParseException {
        varOrCons();
    }

    public final void consName() throws ParseException {
        varOrCons();
    }

    /**
     * The type slot must be a single string token.
     */
    public final void type() throws ParseException {
        jj_consume_token(STRTOKEN);
    }

    public final void varOrCons() throws ParseException {
        switch (jj_ntk==-1 ? jj_ntk() : jj_ntk) {
            case VARTOKEN:
                jj_consume_token(VARTOKEN);
                break;
            case CONSTOKEN:
                jj_consume_token(CONSTOKEN);
                break;
            default:
                jj_la1[29] = jj_gen;
                jj_consume_token(-1);
                throw new ParseException();
        }
    }

    /**
     * Recursive rather than a loop: each comma adds one nested call, so <<a, b, c>> reaches depth
     * three, and a long sequence needs a matching stack depth.
     */
    public final void schemeSeq() throws ParseException {
        schemeElement();
        switch (jj_ntk==-1 ? jj_ntk() : jj_ntk) {
            case COMMA:
                jj_consume_token(COMMA);
                schemeSeq();
                break;
            default:
                jj_la1[30] = jj_gen;
                ;
        }
    }

    /**
     * An element is a variable or constructor name, optionally followed by ":" and a second such
     * name, or a lone string or number token.
     */
    public final void schemeElement() throws ParseException {
        switch (jj_ntk==-1 ? jj_ntk() : jj_ntk) {
            case VARTOKEN:
            case CONSTOKEN:
                switch (jj_ntk==-1 ? jj_ntk() : jj_ntk) {
                    case VARTOKEN:
                        jj_consume_token(VARTOKEN);
                        break;
                    case CONSTOKEN:
                        jj_consume_token(CONSTOKEN);
                        break;
                    default:
                        jj_la1[31] = jj_gen;
                        jj_consume_token(-1);
                        throw new ParseException();
                }
                switch (jj_ntk==-1 ? jj_ntk() : jj_ntk) {
                    case 27:
                        jj_consume_token(27);
                        switch (jj_ntk==-1 ? jj_ntk() : jj_ntk) {
                            case VARTOKEN:
                                jj_consume_token(VARTOKEN);
                                break;
                            case CONSTOKEN:
                                jj_consume_token(CONSTOKEN);
                                break;
                            default:
                                jj_la1[32] = jj_gen;
                                jj_consume_token(-1);
                                throw new ParseException();
                        }
                        break;
                    default:
                        jj_la1[33] = jj_gen;
                        ;
                }
                break;
            case STRTOKEN:
                jj_consume_token(STRTOKEN);
                break;
            case NUMTOKEN:
                jj_consume_token(NUMTOKEN);
                break;
            default:
                jj_la1[34] = jj_gen;
                jj_consume_token(-1);
                throw new ParseException();
        }
    }

  /**
   * For each choice point, the jj_gen at which it last fell to its default branch; there is one
   * slot for each switch above.
   */
  private final int[] jj_la1 = new int[35];
  /**
   * Bit j of entry i is set when token kind j is acceptable at choice point i;
   * generateParseException reads these masks.
   */
  static private int[] jj_la1_0;
  static {
      jj_la1_0();
   }
   private static void jj_la1_0() {
      jj_la1_0 = new int[] {0x180801e0,0x180801e0,0x180801e0,0x180001e0,0x1e0,0x16000,0x800000,0x1000000,0x1200,0x20000,0x80000,0x2000000,0x881200,0x18000020,0x17200,0x17200,0x20000,0x20000,0x816000,0x816000,0x800000,0x20000,0x1000000,0x600,0x600,0x600,0x600,0x2000,0x18000000,0x600,0x20000,0x600,0x600,0x8000000,0x6600,};
   }

    public SimpleCompAppend(InputStream stream) {
      jj_input_stream = new SimpleCharStream(stream, 1, 1);
      token_source = new SimpleCompAppendTokenManager(jj_input_stream);
      token = new Token();
      jj_ntk = -1;
      jj_gen = 0;
      // Set to -1 so no slot matches jj_gen, which starts at 0 and only increases; slots starting
      // at 0 would make an early error report kinds from choice points never tried.
      for (int i = 0; i < 35; i++) jj_la1[i] = -1;
    }

    /**
     * Reuses the existing stream and token manager and clears all parse state, including
     * read-ahead tokens. jj_input_stream must already exist, and the token-manager constructor
     * does not create one.
     */
    public void ReInit(InputStream stream) {
      jj_input_stream.ReInit(stream, 1, 1);
      token_source.ReInit(jj_input_stream);
      token = new Token();
      jj_ntk = -1;
      jj_gen = 0;
      for (int i = 0; i < 35; i++) jj_la1[i] = -1;
    }

    public SimpleCompAppend(Reader stream) {
      jj_input_stream = new SimpleCharStream(stream, 1, 1);
      token_source = new SimpleCompAppendTokenManager(jj_input_stream);
      token = new Token();
      jj_ntk = -1;
      jj_gen = 0;
      for (int i = 0; i < 35; i++) jj_la1[i] = -1;
    }

    public void ReInit(Reader stream) {
      jj_input_stream.ReInit(stream, 1, 1);
      token_source.ReInit(jj_input_stream);
      token = new Token();
      jj_ntk = -1;
      jj_gen = 0;
      for (int i = 0; i < 35; i++) jj_la1[i] = -1;
    }

    /**
     * Uses the supplied token manager and leaves jj_input_stream null.
     */
    public SimpleCompAppend(SimpleCompAppendTokenManager tm) {
      token_source = tm;
      token = new Token();
      jj_ntk = -1;
      jj_gen = 0;
      for (int i = 0; i < 35; i++) jj_la1[i] = -1;
    }

    public void ReInit(SimpleCompAppendTokenManager tm) {
      token_source = tm;
      token = new Token();
      jj_ntk = -1;
      jj_gen = 0;
      for (int i = 0; i < 35; i++) jj_la1[i] = -1;
    }

    /**
     * Moves to the next token, reading from token_source only when nothing is read ahead; on a
     * match it bumps jj_gen and returns that token.
     */
    private final Token jj_consume_token(int kind) throws ParseException {
      Token oldToken;
      if ((oldToken = token).next != null) token = token.next;
      else token = token.next = token_source.getNextToken();
      jj_ntk = -1;
      if (token.kind == kind) {
        jj_gen++;
        return token;
      }
      // On a mismatch the position is restored, so token stays the last good token, and the wanted
      // kind is kept in jj_kind for generateParseException.
      token = oldToken;
      jj_kind = kind;
      throw generateParseException();
    }

    /**
     * Advances one token with no kind check, updating the same state as a successful consume.
     */
    public final Token getNextToken() {
      if (token.next != null) token = token.next;
      else token = token.next = token_source.getNextToken();
      jj_ntk = -1;
      jj_gen++;
      return token;
    }

    /**
     * Looks ahead without moving: index 0 gives the current token, 1 the next, and so on. It reads
     * from token_source as needed and keeps what it reads in the list.
     */
    public final Token getToken(int index) {
      Token t = token;
      for (int i = 0; i < index; i++) {
        if (t.next != null) t = t.next;
        else t = t.next = token_source.getNextToken();
      }
      return t;
    }

    /**
     * Peeks the kind after token, fetching and linking that token if absent, and caches the kind
     * in jj_ntk until the next advance.
     */
    private final int jj_ntk() {
      if ((jj_nt=token.next) == null)
        return (jj_ntk = (token.next=token_source.getNextToken()).kind);
      else
        return (jj_ntk = jj_nt.kind);
    }

  /**
   * Working state for generateParseException: the list of expected kinds, the entry being built,
   * and the kind a failed consume asked for.
   */
  private Vector jj_expentries = new Vector();
  private int[] jj_expentry;
  private int jj_kind = -1;

  /**
   * Collects expected kinds from two places: the kind jj_consume_token wanted, unless it was -1,
   * and the masks of choice points whose jj_la1 slot equals jj_gen, meaning they were tried since
   * the last advance. Each expected kind becomes a one-element array, and the exception carries
   * the last good token and tokenImage for its message.
   */
  public ParseException generateParseException() {
    jj_expentries.removeAllElements();
    boolean[] la1tokens = new boolean[30];
    for (int i = 0; i < 30; i++) {
      la1tokens[i] = false;
    }
    if (jj_kind >= 0) {
      la1tokens[jj_kind] = true;
      // Reset so a later error does not repeat this kind.
      jj_kind = -1;
    }
    for (int i = 0; i < 35; i++) {
      if (jj_la1[i] == jj_gen) {
        for (int j = 0; j < 32; j++) {
          if ((jj_la1_0[i] & (1<<j)) != 0) {
            la1tokens[j] = true;
          }
        }
      }
    }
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
   * Both tracing hooks are empty, so calling them has no effect.
   */
  final public void enable_tracing() {
  }

  final public void disable_tracing() {
  }

}
