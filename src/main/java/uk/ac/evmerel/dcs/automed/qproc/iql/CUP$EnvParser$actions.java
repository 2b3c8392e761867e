/*
 * Collects name-to-value bindings into a HashMap while CUP's lr_parser reduces an environment
 * text. Each reduce calls CUP$EnvParser$do_action with the action number, the symbol stack and the
 * index of its top, and the chosen case reads its symbols' values at fixed offsets below top.
 * Binding rules yield a two-element array {name, ASG}. The first binding creates the map, each
 * later one is put into it, and the start rule hands the finished map back as the parse result.
 * Names of several words are joined with single spaces.
 */
package uk.ac.evmerel.dcs.automed.qproc.iql;

import java.util.HashMap;

class CUP$EnvParser$actions {
  private final EnvParser parser;

  CUP$EnvParser$actions(EnvParser parser) {
    this.parser = parser;
  }

/** Method with the actual generated action code. */
public final java_cup.runtime.Symbol CUP$EnvParser$do_action(
  int                        CUP$EnvParser$act_num,
  java_cup.runtime.lr_parser CUP$EnvParser$parser,
  java.util.Stack            CUP$EnvParser$stack,
  int                        CUP$EnvParser$top)
  throws java.lang.Exception
  {
    /* Symbol object for return from actions */
    java_cup.runtime.Symbol CUP$EnvParser$result;

    /* select the action based on the action number */
    switch (CUP$EnvParser$act_num)
      {
        // List step that grows to the left: the map built so far sits one below top and the newest
        // binding pair is on top. The pair is put into that same map, which becomes this symbol's
        // value, so no new map is made per binding.
        case 0:
          {
            Object RESULT =null;
		int renvleft = ((java_cup.runtime.Symbol)CUP$EnvParser$stack.elementAt(CUP$EnvParser$top-1)).left;
		int renvright = ((java_cup.runtime.Symbol)CUP$EnvParser$stack.elementAt(CUP$EnvParser$top-1)).right;
		Object renv = (Object)((java_cup.runtime.Symbol) CUP$EnvParser$stack.elementAt(CUP$EnvParser$top-1)).value;
		int lenvleft = ((java_cup.runtime.Symbol)CUP$EnvParser$stack.elementAt(CUP$EnvParser$top-0)).left;
		int lenvright = ((java_cup.runtime.Symbol)CUP$EnvParser$stack.elementAt(CUP$EnvParser$top-0)).right;
		Object lenv = (Object)((java_cup.runtime.Symbol) CUP$EnvParser$stack.elementAt(CUP$EnvParser$top-0)).value;
		
			 HashMap hm=(HashMap)renv;
			 Object[] o=(Object[])lenv;
			 // o[0] is the name and o[1] the ASG, in the order case 3 builds the pair; HashMap.put
			 // replaces, so a name bound twice keeps its later value, e.g. x bound to a and then
			 // to b leaves x mapped to b.
			 hm.put(o[0],o[1]);
			 RESULT=hm;
		    // The span runs from the map's first position to the binding's last, so it covers
		    // every binding read so far.
		    CUP$EnvParser$result = new java_cup.runtime.Symbol(1, ((java_cup.runtime.Symbol)CUP$EnvParser$stack.elementAt(CUP$EnvParser$top-1)).left, ((java_cup.runtime.Symbol)CUP$EnvParser$stack.elementAt(CUP$EnvParser$top-0)).right, RESULT);
          }
          return CUP$EnvParser$result;

        // Start rule: the map one below top becomes the result, and the symbol on top, whose value
        // is not read, closes the input; done_parsing then ends CUP's loop so this symbol is what
        // the parse returns.
        case 1:
          {
            Object RESULT =null;
		int leftrightleft = ((java_cup.runtime.Symbol)CUP$EnvParser$stack.elementAt(CUP$EnvParser$top-1)).left;
		int leftrightright = ((java_cup.runtime.Symbol)CUP$EnvParser$stack.elementAt(CUP$EnvParser$top-1)).right;
		Object leftright = (Object)((java_cup.runtime.Symbol) CUP$EnvParser$stack.elementAt(CUP$EnvParser$top-1)).value;
		RESULT = leftright;
              CUP$EnvParser$result = new java_cup.runtime.Symbol(0, ((java_cup.runtime.Symbol)CUP$EnvParser$stack.elementAt(CUP$EnvParser$top-1)).left, ((java_cup.runtime.Symbol)CUP$EnvParser$stack.elementAt(CUP$EnvParser$top-0)).right, RESULT);
            }
          /* ACCEPT */
          CUP$EnvParser$parser.done_parsing();
          return CUP$EnvParser$result;

        // First binding of a list: a fresh HashMap is created here, so each parse fills its own
        // map, and case 0 adds every later binding to it.
        case 2:
          {
            Object RESULT =null;
		int lenvleft = ((java_cup.runtime.Symbol)CUP$EnvParser$stack.elementAt(CUP$EnvParser$top-0)).left;
		int lenvright = ((java_cup.runtime.Symbol)CUP$EnvParser$stack.elementAt(CUP$EnvParser$top-0)).right;
		Object lenv = (Object)((java_cup.runtime.Symbol) CUP$EnvParser$stack.elementAt(CUP$EnvParser$top-0)).value;
		HashMap rhm=new HashMap();
			 Object[] o2=(Object[])lenv;
			 rhm.put(o2[0],o2[1]);
			 RESULT=(Object)rhm;
		    CUP$EnvParser$result = new java_cup.runtime.Symbol(1, ((java_cup.runtime.Symbol)CUP$EnvParser$stack.elementAt(CUP$EnvParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$EnvParser$stack.elementAt(CUP$EnvParser$top-0)).right, RESULT);
          }
          return CUP$EnvParser$result;

        // A binding covers three symbols: the one at top-2 supplies only the start position, the
        // name is at top-1 and the value text on top.
        case 3:
          {
            Object RESULT =null;
		int varnameleft = ((java_cup.runtime.Symbol)CUP$EnvParser$stack.elementAt(CUP$EnvParser$top-1)).left;
		int varnameright = ((java_cup.runtime.Symbol)CUP$EnvParser$stack.elementAt(CUP$EnvParser$top-1)).right;
		Object varname = (Object)((java_cup.runtime.Symbol) CUP$EnvParser$stack.elementAt(CUP$EnvParser$top-1)).value;
		int valueleft = ((java_cup.runtime.Symbol)CUP$EnvParser$stack.elementAt(CUP$EnvParser$top-0)).left;
		int valueright = ((java_cup.runtime.Symbol)CUP$EnvParser$stack.elementAt(CUP$EnvParser$top-0)).right;
		Object value = (Object)((java_cup.runtime.Symbol) CUP$EnvParser$stack.elementAt(CUP$EnvParser$top-0)).value;
		// The value text is passed to a new ASG built from that string, and the pair is an Object
		// array whose index 0 is the name and index 1 the ASG, the layout cases 0 and 2 unpack.
		RESULT=(Object) (new Object[]{varname,new ASG((String)value)});
		    CUP$EnvParser$result = new java_cup.runtime.Symbol(2, ((java_cup.runtime.Symbol)CUP$EnvParser$stack.elementAt(CUP$EnvParser$top-2)).left, ((java_cup.runtime.Symbol)CUP$EnvParser$stack.elementAt(CUP$EnvParser$top-0)).right, RESULT);
          }
          return CUP$EnvParser$result;

        // One-word name: the word's value becomes the name unchanged.
        case 4:
          {
            Object RESULT =null;
		int wordleft = ((java_cup.runtime.Symbol)CUP$EnvParser$stack.elementAt(CUP$EnvParser$top-0)).left;
		int wordright = ((java_cup.runtime.Symbol)CUP$EnvParser$stack.elementAt(CUP$EnvParser$top-0)).right;
		Object word = (Object)((java_cup.runtime.Symbol) CUP$EnvParser$stack.elementAt(CUP$EnvParser$top-0)).value;
		RESULT=word;
		    CUP$EnvParser$result = new java_cup.runtime.Symbol(3, ((java_cup.runtime.Symbol)CUP$EnvParser$stack.elementAt(CUP$EnvParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$EnvParser$stack.elementAt(CUP$EnvParser$top-0)).right, RESULT);
          }
          return CUP$EnvParser$result;

        // Names grow word by word: the name so far and the next word are joined with one space, so
        // the words a, b, c give "a", then "a b", then "a b c".
        case 5:
          {
            Object RESULT =null;
		int varnameleft = ((java_cup.runtime.Symbol)CUP$EnvParser$stack.elementAt(CUP$EnvParser$top-1)).left;
		int varnameright = ((java_cup.runtime.Symbol)CUP$EnvParser$stack.elementAt(CUP$EnvParser$top-1)).right;
		Object varname = (Object)((java_cup.runtime.Symbol) CUP$EnvParser$stack.elementAt(CUP$EnvParser$top-1)).value;
		int wordleft = ((java_cup.runtime.Symbol)CUP$EnvParser$stack.elementAt(CUP$EnvParser$top-0)).left;
		int wordright = ((java_cup.runtime.Symbol)CUP$EnvParser$stack.elementAt(CUP$EnvParser$top-0)).right;
		Object word = (Object)((java_cup.runtime.Symbol) CUP$EnvParser$stack.elementAt(CUP$EnvParser$top-0)).value;
		RESULT=(Object)((String)varname)+" "+(String)word;
		    CUP$EnvParser$result = new java_cup.runtime.Symbol(3, ((java_cup.runtime.Symbol)CUP$EnvParser$stack.elementAt(CUP$EnvParser$top-1)).left, ((java_cup.runtime.Symbol)CUP$EnvParser$stack.elementAt(CUP$EnvParser$top-0)).right, RESULT);
          }
          return CUP$EnvParser$result;

        // Both value forms, this one and case 7, yield nonterminal 4 with the token's value passed
        // through, so the binding rule sees no difference between them.
        case 6:
          {
            Object RESULT =null;
		int plainValueleft = ((java_cup.runtime.Symbol)CUP$EnvParser$stack.elementAt(CUP$EnvParser$top-0)).left;
		int plainValueright = ((java_cup.runtime.Symbol)CUP$EnvParser$stack.elementAt(CUP$EnvParser$top-0)).right;
		Object plainValue = (Object)((java_cup.runtime.Symbol) CUP$EnvParser$stack.elementAt(CUP$EnvParser$top-0)).value;
		 RESULT=plainValue;
                  CUP$EnvParser$result = new java_cup.runtime.Symbol(4, ((java_cup.runtime.Symbol)CUP$EnvParser$stack.elementAt(CUP$EnvParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$EnvParser$stack.elementAt(CUP$EnvParser$top-0)).right, RESULT);
          }
          return CUP$EnvParser$result;

        case 7:
          {
            Object RESULT =null;
		int qvalueleft = ((java_cup.runtime.Symbol)CUP$EnvParser$stack.elementAt(CUP$EnvParser$top-0)).left;
		int qvalueright = ((java_cup.runtime.Symbol)CUP$EnvParser$stack.elementAt(CUP$EnvParser$top-0)).right;
		Object qvalue = (Object)((java_cup.runtime.Symbol) CUP$EnvParser$stack.elementAt(CUP$EnvParser$top-0)).value;
		 RESULT=qvalue;
                  CUP$EnvParser$result = new java_cup.runtime.Symbol(4, ((java_cup.runtime.Symbol)CUP$EnvParser$stack.elementAt(CUP$EnvParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$EnvParser$stack.elementAt(CUP$EnvParser$top-0)).right, RESULT);
          }
          return CUP$EnvParser$result;

        // Any action number without a case throws, which ends the parse.
        default:
          throw new Exception(
             "Invalid action number found in internal parse table");

        }
    }
}
