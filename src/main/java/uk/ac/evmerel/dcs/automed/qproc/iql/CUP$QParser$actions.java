/*
 * Turns a parsed query into a tree of Cell nodes while CUP's lr_parser reduces it. Each reduce
 * calls CUP$QParser$do_action with the action number, the symbol stack and the index of its top.
 * The chosen case reads the values of the rule's symbols at fixed offsets below top and returns a
 * new Symbol carrying the nonterminal index, the span from first to last symbol, and the built
 * value. Keywords and operators become curried applications, Cell(Cell(label, a), b). Comma lists
 * collect in ArrayLists before being folded into Cells, and scheme labels travel as
 * colon-separated strings until case 16 splits them into a SchemeInfo.
 */
package uk.ac.evmerel.dcs.automed.qproc.iql;

import java.util.ArrayList;

class CUP$QParser$actions {
  private final QParser parser;

  CUP$QParser$actions(QParser parser) {
    this.parser = parser;
  }

/** Method with the actual generated action code. */
public final java_cup.runtime.Symbol CUP$QParser$do_action(
  int                        CUP$QParser$act_num,
  java_cup.runtime.lr_parser CUP$QParser$parser,
  java.util.Stack            CUP$QParser$stack,
  int                        CUP$QParser$top)
  throws java.lang.Exception
  {
    /* Symbol object for return from actions */
    java_cup.runtime.Symbol CUP$QParser$result;

    /* select the action based on the action number */
    switch (CUP$QParser$act_num)
      {
        // One-symbol rule that hands its value up unchanged as nonterminal 1, the index the let,
        // infix, application and arrow rules in cases 2 to 5 also yield, so a lone operand and a
        // compound expression share one nonterminal.
        case 0:
          {
            Object RESULT =null;
		int leftleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).left;
		int leftright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right;
		Object left = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-0)).value;
		RESULT = left;
              CUP$QParser$result = new java_cup.runtime.Symbol(1, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right, RESULT);
          }
          return CUP$QParser$result;

        // Start rule: the tree built so far sits one below top and the final symbol, whose value
        // is not read, is on top. Its value becomes the parse result, and done_parsing then ends
        // CUP's parse loop so no further actions run for this input.
        case 1:
          {
            Object RESULT =null;
		int iqlleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-1)).left;
		int iqlright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-1)).right;
		Object iql = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-1)).value;
		RESULT = iql;
              CUP$QParser$result = new java_cup.runtime.Symbol(0, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-1)).left, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right, RESULT);
            }
          /* ACCEPT */
          CUP$QParser$parser.done_parsing();
          return CUP$QParser$result;

        // Let binding over six symbols: the name is at top-4, the bound expression at top-2 and
        // the body on top, while the symbols at top-5, top-3 and top-1 are tokens whose values are
        // not read.
        case 2:
          {
            Object RESULT =null;
		int varnameleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-4)).left;
		int varnameright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-4)).right;
		Object varname = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-4)).value;
		int rexpleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-2)).left;
		int rexpright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-2)).right;
		Object rexp = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-2)).value;
		int lexpleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).left;
		int lexpright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right;
		Object lexp = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-0)).value;
		
				// The name becomes a string Cell, the label "Let" is applied to it and then to the
				// bound expression, and the body is applied last. With name x, bound expression e
				// and body b the tree is ((Let x) e) b.
				Cell left = new Cell(new Cell(new Cell("Let"), new Cell((String)varname)),rexp);
				RESULT=new Cell(left,lexp);
		    CUP$QParser$result = new java_cup.runtime.Symbol(1, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-5)).left, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right, RESULT);
          }
          return CUP$QParser$result;

        // Infix use of an operator: left operand at top-2, operator text at top-1, right operand
        // on top.
        case 3:
          {
            Object RESULT =null;
		int lexpleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-2)).left;
		int lexpright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-2)).right;
		Object lexp = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-2)).value;
		int eexpleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-1)).left;
		int eexpright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-1)).right;
		Object eexp = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-1)).value;
		int rexpleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).left;
		int rexpright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right;
		Object rexp = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-0)).value;
		
				// The operator text is bracketed so it names the operator as a value; with + it
				// becomes "(+)", the same bracketed form case 70 builds from an operator name.
				String s = "(" + (String)eexp +")";
				// Curried form: the bracketed operator is applied to the left operand and that
				// result to the right one, so a + b becomes (((+) a) b).
				Cell left = new Cell(new Cell(new Cell(s),lexp),rexp);
				RESULT = left;
		    CUP$QParser$result = new java_cup.runtime.Symbol(1, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-2)).left, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right, RESULT);
          }
          return CUP$QParser$result;

        // Application by juxtaposition over two symbols: the function part at top-1 and its
        // argument on top.
        case 4:
          {
            Object RESULT =null;
		int lexpleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-1)).left;
		int lexpright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-1)).right;
		Object lexp = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-1)).value;
		int rexpleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).left;
		int rexpright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right;
		Object rexp = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-0)).value;
		
				// A bare pair Cell with no label node; when the function part is already the pair
				// (f x), applying it to y gives ((f x) y), so curried applications nest to the
				// left.
				Cell left = new Cell(lexp,rexp);
				RESULT=left;
		    CUP$QParser$result = new java_cup.runtime.Symbol(1, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-1)).left, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right, RESULT);
          }
          return CUP$QParser$result;

        // Arrow form over three symbols: the left side at top-2, the arrow token at top-1 with its
        // value unread, the right side on top.
        case 5:
          {
            Object RESULT =null;
		int lexpleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-2)).left;
		int lexpright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-2)).right;
		Object lexp = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-2)).value;
		int rexpleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).left;
		int rexpright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right;
		Object rexp = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-0)).value;
		
				// Encoded like an infix operator but with the fixed label "->" and no brackets, so
				// x -> e becomes ((-> x) e); code that looks for "(->)" will not find it.
				Cell left = new Cell(new Cell(new Cell("->"),lexp),rexp);
				RESULT=left;
		    CUP$QParser$result = new java_cup.runtime.Symbol(1, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-2)).left, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right, RESULT);
          }
          return CUP$QParser$result;

        // Cases 6 to 29 all yield nonterminal 2; this one-symbol rule wraps the matched text in a
        // plain string Cell.
        case 6:
          {
            Object RESULT =null;
		int aexpleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).left;
		int aexpright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right;
		Object aexp = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-0)).value;
		RESULT = new Cell((String)aexp);	
		    CUP$QParser$result = new java_cup.runtime.Symbol(2, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right, RESULT);
          }
          return CUP$QParser$result;

        case 7:
          {
            Object RESULT =null;
		int VarOnScheme_LABleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).left;
		int VarOnScheme_LABright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right;
		Object VarOnScheme_LAB = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-0)).value;
		// The text goes to the two-argument Cell constructor with the constant 14 in front, rather
		// than the one-argument form case 6 uses.
		RESULT = new Cell(14,(String)VarOnScheme_LAB);	
		    CUP$QParser$result = new java_cup.runtime.Symbol(2, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right, RESULT);
          }
          return CUP$QParser$result;

        case 8:
          {
            Object RESULT =null;
		int Int_LABleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).left;
		int Int_LABright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right;
		Object Int_LAB = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-0)).value;
		// The token text is converted with new Integer(...).intValue(), so text outside int range,
		// e.g. 3000000000, throws NumberFormatException out of do_action and ends the parse. The
		// int is stored with the constant 11.
		RESULT=new Cell(11,new Integer((String)Int_LAB).intValue());	
		    CUP$QParser$result = new java_cup.runtime.Symbol(2, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right, RESULT);
          }
          return CUP$QParser$result;

        case 9:
          {
            Object RESULT =null;
		int Double_LABleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).left;
		int Double_LABright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right;
		Object Double_LAB = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-0)).value;
		// Double text is parsed with new Double(...), which accepts forms such as 1.5 or 1e3,
		// while unparsable text throws NumberFormatException; the double is stored with the
		// constant 12.
		RESULT=new Cell(12,new Double((String)Double_LAB).doubleValue());	
		    CUP$QParser$result = new java_cup.runtime.Symbol(2, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right, RESULT);
          }
          return CUP$QParser$result;

        case 10:
          {
            Object RESULT =null;
		int String_LABleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).left;
		int String_LABright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right;
		Object String_LAB = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-0)).value;
		// The string value is stored unchanged with the constant 13, whereas cases 12 to 14 use
		// the one-argument form without a constant.
		RESULT=new Cell(13,(String)String_LAB);	
		    CUP$QParser$result = new java_cup.runtime.Symbol(2, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right, RESULT);
          }
          return CUP$QParser$result;

        case 11:
          {
            Object RESULT =null;
		int LongDouble_LABleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).left;
		int LongDouble_LABright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right;
		Object LongDouble_LAB = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-0)).value;
		// This numeric text is not converted: it goes into a plain string Cell with all its
		// characters, while case 9 turns its text into a double.
		RESULT=new Cell((String)LongDouble_LAB);	
		    CUP$QParser$result = new java_cup.runtime.Symbol(2, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right, RESULT);
          }
          return CUP$QParser$result;

        // Cases 12, 13 and 14 all wrap their token text in a one-argument string Cell, so the true
        // and false tokens reach the tree as text, not as Java boolean values.
        case 12:
          {
            Object RESULT =null;
		int String1_LABleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).left;
		int String1_LABright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right;
		Object String1_LAB = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-0)).value;
		RESULT = new Cell((String)String1_LAB);	
		    CUP$QParser$result = new java_cup.runtime.Symbol(2, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right, RESULT);
          }
          return CUP$QParser$result;

        case 13:
          {
            Object RESULT =null;
		int True_LABleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).left;
		int True_LABright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right;
		Object True_LAB = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-0)).value;
		RESULT = new Cell((String)True_LAB);	
		    CUP$QParser$result = new java_cup.runtime.Symbol(2, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right, RESULT);
          }
          return CUP$QParser$result;

        case 14:
          {
            Object RESULT =null;
		int False_LABleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).left;
		int False_LABright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right;
		Object False_LAB = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-0)).value;
		RESULT = new Cell((String)False_LAB);	
		    CUP$QParser$result = new java_cup.runtime.Symbol(2, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right, RESULT);
          }
          return CUP$QParser$result;

        case 15:
          {
            Object RESULT =null;
		int Scheme_LABleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).left;
		int Scheme_LABright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right;
		Object Scheme_LAB = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-0)).value;
		// A single label string builds a SchemeInfo and is stored with the constant 5, the same
		// constant case 16 uses for its six-part SchemeInfo.
		RESULT = new Cell(5,new SchemeInfo((String)Scheme_LAB));	
		    CUP$QParser$result = new java_cup.runtime.Symbol(2, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right, RESULT);
          }
          return CUP$QParser$result;

        // Three-symbol form: a colon-separated label at top-2 followed by two values at top-1 and
        // top, which fill the last two SchemeInfo arguments.
        case 16:
          {
            Object RESULT =null;
		int Col_LABleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-2)).left;
		int Col_LABright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-2)).right;
		Object Col_LAB = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-2)).value;
		int Const1_LABleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-1)).left;
		int Const1_LABright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-1)).right;
		Object Const1_LAB = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-1)).value;
		int Const2_LABleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).left;
		int Const2_LABright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right;
		Object Const2_LAB = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-0)).value;
		
				// the ':'-separated label holds four names, taken in order
				int fc=0; int fco=0;int sc=0; int sco=0;
				String  s = (String) Col_LAB;
				// Each search starts at index 1, skipping the colon that opens the current
				// remainder; for ":a:b:c:d:" fc is 2 and substring(1,2) gives a.
				fc = s.indexOf(":",1);
				String Bagconstname = s.substring(1,fc);
				
				// Cutting at the found colon keeps it as the new first character, so the next
				// search again starts past it; s becomes ":b:c:d:". An empty slot, as in
				// "::b:c:d:", gives fc = 1 and an empty first name.
				s=s.substring (fc);
				fco = s.indexOf(":",1);
				String Aggname = s.substring(1,fco);
				
				s=s.substring(fco);
				sc = s.indexOf(":",1);
				String Boolconstname = s.substring(1,sc);
				
				s=s.substring(sc);
				sco = s.indexOf(":",1);
				// The label must hold at least five colons, or indexOf returns -1 and substring
				// throws StringIndexOutOfBoundsException; every string cases 47 to 62 build has
				// exactly five. A part that itself holds ':' would shift every later name by one
				// slot.
				String Lconstname = s.substring(1,sco);
				
				// The two trailing values are cast to String without splitting and become the
				// fifth and sixth constructor arguments in stack order.
				String Formsname = (String) Const1_LAB;
				String Elementoforder = (String) Const2_LAB;
				SchemeInfo ff = new SchemeInfo (Bagconstname, Aggname, Boolconstname, Lconstname, Formsname, Elementoforder);
				RESULT=new Cell(5,ff);	
			
		    CUP$QParser$result = new java_cup.runtime.Symbol(2, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-2)).left, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right, RESULT);
          }
          return CUP$QParser$result;

        // Comprehension over five symbols: the head expression at top-3 and the list of qualifiers
        // at top-1, with unread tokens at top-4, top-2 and top. Cases 18 to 20 use the same
        // offsets and steps.
        case 17:
          {
            Object RESULT =null;
		int eexpleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-3)).left;
		int eexpright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-3)).right;
		Object eexp = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-3)).value;
		int lexpargleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-1)).left;
		int lexpargright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-1)).right;
		Object lexparg = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-1)).value;
		
				Cell result = (Cell)eexp;
				if(result.representsComprehension()) result.setCompHead(true); // a head, not a qualifier
				ArrayList l = (ArrayList) lexparg;
				// Qualifiers are folded from last to first so the first ends outermost: for [q1,
				// q2] and head h the loop gives ((LComp q2) h) and then ((LComp q1) ((LComp q2)
				// h)). An empty list would leave the head unwrapped.
				for (int i=l.size()-1;i>=0;i--)
				{
					Object n = l.get(i); 
					result= new Cell(new Cell(new Cell("LComp"),n),result);  
				}
				RESULT=result;
		    // The span starts at top-4, the opening token, although the first value read is at
		    // top-3.
		    CUP$QParser$result = new java_cup.runtime.Symbol(2, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-4)).left, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right, RESULT);
          }
          return CUP$QParser$result;

        // Builds the same LComp tree as case 17 with the same offsets; only the rule, and so the
        // action number, differs.
        case 18:
          {
            Object RESULT =null;
		int eexpleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-3)).left;
		int eexpright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-3)).right;
		Object eexp = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-3)).value;
		int lexpargleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-1)).left;
		int lexpargright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-1)).right;
		Object lexparg = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-1)).value;
		
				Cell result = (Cell)eexp;
				if(result.representsComprehension()) result.setCompHead(true); // a head, not a qualifier
				ArrayList l = (ArrayList) lexparg;
				for (int i=l.size()-1;i>=0;i--)
				{
					Object n = l.get(i); 
					result= new Cell(new Cell(new Cell("LComp"),n),result);  
				}
				RESULT=result;
		    CUP$QParser$result = new java_cup.runtime.Symbol(2, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-4)).left, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right, RESULT);
          }
          return CUP$QParser$result;

        // Same fold as case 17, but each qualifier is wrapped with the label SComp.
        case 19:
          {
            Object RESULT =null;
		int eexpleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-3)).left;
		int eexpright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-3)).right;
		Object eexp = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-3)).value;
		int lexpargleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-1)).left;
		int lexpargright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-1)).right;
		Object lexparg = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-1)).value;
		
				Cell result = (Cell)eexp;
				if(result.representsComprehension()) result.setCompHead(true); // a head, not a qualifier
				ArrayList l = (ArrayList) lexparg;
				for (int i=l.size()-1;i>=0;i--)
				{
					Object n = l.get(i); 
					result= new Cell(new Cell(new Cell("SComp"),n),result);  
				}
				RESULT=result;
		    CUP$QParser$result = new java_cup.runtime.Symbol(2, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-4)).left, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right, RESULT);
          }
          return CUP$QParser$result;

        // Same fold with the label BComp; the label string is the only difference among cases 17
        // to 20.
        case 20:
          {
            Object RESULT =null;
		int eexpleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-3)).left;
		int eexpright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-3)).right;
		Object eexp = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-3)).value;
		int lexpargleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-1)).left;
		int lexpargright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-1)).right;
		Object lexparg = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-1)).value;
		
				Cell result = (Cell)eexp;
				if(result.representsComprehension()) result.setCompHead(true); // a head, not a qualifier
				ArrayList l = (ArrayList) lexparg;
				for (int i=l.size()-1;i>=0;i--)
				{
					Object n = l.get(i); 
					result= new Cell(new Cell(new Cell("BComp"),n),result);  
				}
				RESULT=result;
		    CUP$QParser$result = new java_cup.runtime.Symbol(2, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-4)).left, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right, RESULT);
          }
          return CUP$QParser$result;

        // Two-symbol rule with nothing between its tokens, so no value is read; the node is the
        // root of ASG.emptyList(), and the span runs from the first token to the second.
        case 21:
          {
            Object RESULT =null;
		Cell result = ASG.emptyList().root();
		RESULT = result;
		    CUP$QParser$result = new java_cup.runtime.Symbol(2, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-1)).left, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right, RESULT);
          }
          return CUP$QParser$result;

        // Gives the same empty-list node as case 21 from a different two-token rule.
        case 22:
          {
            Object RESULT =null;
		Cell result = ASG.emptyList().root();
		RESULT = result;
		    CUP$QParser$result = new java_cup.runtime.Symbol(2, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-1)).left, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right, RESULT);
          }
          return CUP$QParser$result;

        // Empty-set node, the root of ASG.emptySet(), built with the same two-token span as case
        // 21.
        case 23:
          {
            Object RESULT =null;
		Cell result = ASG.emptySet().root();
		RESULT = result;
		    CUP$QParser$result = new java_cup.runtime.Symbol(2, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-1)).left, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right, RESULT);
          }
          return CUP$QParser$result;

        // Empty-bag node, the root of ASG.emptyBag(), built with the same two-token span as case
        // 21.
        case 24:
          {
            Object RESULT =null;
		Cell result = ASG.emptyBag().root();
		RESULT = result;
		    CUP$QParser$result = new java_cup.runtime.Symbol(2, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-1)).left, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right, RESULT);
          }
          return CUP$QParser$result;

        // Non-empty list literal: the ArrayList of elements sits at top-1 between two unread
        // tokens.
        case 25:
          {
            Object RESULT =null;
		int listleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-1)).left;
		int listright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-1)).right;
		Object list = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-1)).value;
		// ASG.toASGList turns the elements into a tree and only its root Cell is kept, so every
		// literal rule here yields a Cell, not an ASG.
		Cell left = ASG.toASGList((ArrayList)list).root();
		RESULT = left;
		    CUP$QParser$result = new java_cup.runtime.Symbol(2, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-2)).left, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right, RESULT);
          }
          return CUP$QParser$result;

        // Tuple literal with the same layout as case 25, converted by ASG.toASGTuple instead.
        case 26:
          {
            Object RESULT =null;
		int listleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-1)).left;
		int listright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-1)).right;
		Object list = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-1)).value;
		Cell left = ASG.toASGTuple((ArrayList)list).root();
		RESULT = left;
		    CUP$QParser$result = new java_cup.runtime.Symbol(2, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-2)).left, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right, RESULT);
          }
          return CUP$QParser$result;

        // Bracketed expression: the inner value at top-1 is passed up as is and no node is added,
        // so the brackets change grouping only.
        case 27:
          {
            Object RESULT =null;
		int lexpleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-1)).left;
		int lexpright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-1)).right;
		Object lexp = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-1)).value;
		RESULT = lexp;
		    CUP$QParser$result = new java_cup.runtime.Symbol(2, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-2)).left, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right, RESULT);
          }
          return CUP$QParser$result;

        // Three symbols: the first is a token whose value is not read, the value at top-1 and the
        // expression on top go into the three-argument Cell together with the constant 2.
        case 28:
          {
            Object RESULT =null;
		int pleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-1)).left;
		int pright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-1)).right;
		Object p = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-1)).value;
		int rexpleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).left;
		int rexpright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right;
		Object rexp = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-0)).value;
		RESULT=new Cell(2,p,rexp);
		    CUP$QParser$result = new java_cup.runtime.Symbol(2, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-2)).left, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right, RESULT);
          }
          return CUP$QParser$result;

        // A variable name becomes a plain string Cell, the same form case 6 builds for its text.
        case 29:
          {
            Object RESULT =null;
		int varnameleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).left;
		int varnameright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right;
		Object varname = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-0)).value;
		Cell left = new Cell((String)varname);
		RESULT = left;
		    CUP$QParser$result = new java_cup.runtime.Symbol(2, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right, RESULT);
          }
          return CUP$QParser$result;

        // Comma list that grows to the left: the list so far at top-2, the separator at top-1, the
        // new element on top. For a, b, c case 31 gives [a] and this case then [a, b] and [a, b,
        // c].
        case 30:
          {
            Object RESULT =null;
		int expargleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-2)).left;
		int expargright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-2)).right;
		Object exparg = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-2)).value;
		int expleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).left;
		int expright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right;
		Object exp = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-0)).value;
		((ArrayList)exparg).add(exp);
		// The same ArrayList object is passed up, not a copy, so the value of the earlier list
		// symbol and this one are one list.
		RESULT = exparg;
		    CUP$QParser$result = new java_cup.runtime.Symbol(3, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-2)).left, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right, RESULT);
          }
          return CUP$QParser$result;

        // First element of a comma list: a new ArrayList is created here, so separate lists in one
        // query do not share storage.
        case 31:
          {
            Object RESULT =null;
		int expleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).left;
		int expright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right;
		Object exp = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-0)).value;
		ArrayList left = new ArrayList();
                left.add(exp);
		RESULT = left;
		    CUP$QParser$result = new java_cup.runtime.Symbol(3, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right, RESULT);
          }
          return CUP$QParser$result;

        // List that nests to the right: the new item at top-2 is inserted at index 0 of the
        // ArrayList already built from the items to its right, which keeps source order. For q1,
        // q2, q3 case 33 gives [q3], then this case [q2, q3] and [q1, q2, q3].
        case 32:
          {
            Object RESULT =null;
		int listleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-2)).left;
		int listright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-2)).right;
		Object list = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-2)).value;
		int lambdaleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).left;
		int lambdaright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right;
		Object lambda = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-0)).value;
		((ArrayList)lambda).add(0,list);
		RESULT = lambda;
		    CUP$QParser$result = new java_cup.runtime.Symbol(4, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-2)).left, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right, RESULT);
          }
          return CUP$QParser$result;

        // Last item of the right-nested list starts a new ArrayList holding only itself.
        case 33:
          {
            Object RESULT =null;
		int lambdaleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).left;
		int lambdaright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right;
		Object lambda = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-0)).value;
		ArrayList left = new ArrayList();
		left.add(lambda);
		RESULT = left;
		    CUP$QParser$result = new java_cup.runtime.Symbol(4, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right, RESULT);
          }
          return CUP$QParser$result;

        // One-symbol form of nonterminal 5: the value passes through unchanged.
        case 34:
          {
            Object RESULT =null;
		int LtoRleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).left;
		int LtoRright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right;
		Object LtoR = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-0)).value;
		RESULT = LtoR;
		    CUP$QParser$result = new java_cup.runtime.Symbol(5, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right, RESULT);
          }
          return CUP$QParser$result;

        // Other form of nonterminal 5: the value at top-2 and the one on top, with an unread token
        // between, are applied in turn to a "Gen" label, giving ((Gen opname) LtoR).
        case 35:
          {
            Object RESULT =null;
		int opnameleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-2)).left;
		int opnameright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-2)).right;
		Object opname = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-2)).value;
		int LtoRleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).left;
		int LtoRright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right;
		Object LtoR = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-0)).value;
		Cell left = new Cell(new Cell(new Cell ("Gen"),opname),LtoR);
		RESULT=left;
		    CUP$QParser$result = new java_cup.runtime.Symbol(5, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-2)).left, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right, RESULT);
          }
          return CUP$QParser$result;

        // The name at top-1, between two unread tokens, is wrapped as "<<" + name + ">>", so x
        // becomes "<<x>>"; the value is a String, not a Cell.
        case 36:
          {
            Object RESULT =null;
		int varnameleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-1)).left;
		int varnameright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-1)).right;
		Object varname = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-1)).value;
		RESULT = "<<" + varname + ">>";
		    CUP$QParser$result = new java_cup.runtime.Symbol(7, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-2)).left, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right, RESULT);
          }
          return CUP$QParser$result;

        // Nonterminal 8 is either one value passed up here or, in case 38, two values joined by a
        // comma.
        case 37:
          {
            Object RESULT =null;
		int BOPleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).left;
		int BOPright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right;
		Object BOP = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-0)).value;
		RESULT = BOP;
		    CUP$QParser$result = new java_cup.runtime.Symbol(8, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right, RESULT);
          }
          return CUP$QParser$result;

        // Joins the values at top-2 and top with a comma and no spaces, so a and b give "a,b"; the
        // separator token at top-1 is not read.
        case 38:
          {
            Object RESULT =null;
		int wordleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-2)).left;
		int wordright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-2)).right;
		Object word = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-2)).value;
		int wordleft1 = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).left;
		int wordright1 = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right;
		Object word1 = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-0)).value;
		String left = word + "," +word1;
		RESULT =left;
		    CUP$QParser$result = new java_cup.runtime.Symbol(8, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-2)).left, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right, RESULT);
          }
          return CUP$QParser$result;

        // Cases 39 to 46 each pass one token's value up unchanged as nonterminal 9, so every token
        // kind listed there reaches later rules with the same value.
        case 39:
          {
            Object RESULT =null;
		int BOPltleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).left;
		int BOPltright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right;
		Object BOPlt = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-0)).value;
		RESULT = BOPlt;
		    CUP$QParser$result = new java_cup.runtime.Symbol(9, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right, RESULT);
          }
          return CUP$QParser$result;

        case 40:
          {
            Object RESULT =null;
		int BOPleleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).left;
		int BOPleright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right;
		Object BOPle = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-0)).value;
		RESULT = BOPle;
		    CUP$QParser$result = new java_cup.runtime.Symbol(9, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right, RESULT);
          }
          return CUP$QParser$result;

        case 41:
          {
            Object RESULT =null;
		int BOPmgleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).left;
		int BOPmgright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right;
		Object BOPmg = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-0)).value;
		RESULT = BOPmg;
		    CUP$QParser$result = new java_cup.runtime.Symbol(9, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right, RESULT);
          }
          return CUP$QParser$result;

        case 42:
          {
            Object RESULT =null;
		int BOPeqleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).left;
		int BOPeqright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right;
		Object BOPeq = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-0)).value;
		RESULT = BOPeq;
		    CUP$QParser$result = new java_cup.runtime.Symbol(9, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right, RESULT);
          }
          return CUP$QParser$result;

        case 43:
          {
            Object RESULT =null;
		int BOPplleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).left;
		int BOPplright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right;
		Object BOPpl = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-0)).value;
		RESULT = BOPpl;
		    CUP$QParser$result = new java_cup.runtime.Symbol(9, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right, RESULT);
          }
          return CUP$QParser$result;

        case 44:
          {
            Object RESULT =null;
		int BOPandleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).left;
		int BOPandright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right;
		Object BOPand = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-0)).value;
		RESULT = BOPand;
		    CUP$QParser$result = new java_cup.runtime.Symbol(9, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right, RESULT);
          }
          return CUP$QParser$result;

        case 45:
          {
            Object RESULT =null;
		int BOPorleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).left;
		int BOPorright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right;
		Object BOPor = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-0)).value;
		RESULT = BOPor;
		    CUP$QParser$result = new java_cup.runtime.Symbol(9, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right, RESULT);
          }
          return CUP$QParser$result;

        case 46:
          {
            Object RESULT =null;
		int DBleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).left;
		int DBright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right;
		Object DB = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-0)).value;
		RESULT = DB;
		    CUP$QParser$result = new java_cup.runtime.Symbol(9, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right, RESULT);
          }
          return CUP$QParser$result;

        // Scheme label with all four parts: they sit at top-7, top-5, top-3 and top-1 with unread
        // tokens between them, and the span starts at top-8.
        case 47:
          {
            Object RESULT =null;
		int Scheme1_LABleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-7)).left;
		int Scheme1_LABright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-7)).right;
		Object Scheme1_LAB = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-7)).value;
		int Scheme1_LABleft1 = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-5)).left;
		int Scheme1_LABright1 = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-5)).right;
		Object Scheme1_LAB1 = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-5)).value;
		int Scheme1_LABleft2 = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-3)).left;
		int Scheme1_LABright2 = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-3)).right;
		Object Scheme1_LAB2 = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-3)).value;
		int Scheme1_LABleft3 = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-1)).left;
		int Scheme1_LABright3 = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-1)).right;
		Object Scheme1_LAB3 = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-1)).value;
		// The parts are written as ":p1:p2:p3:p4:", five colons that case 16 later splits back
		// into four names.
		String left = ":" + (String)Scheme1_LAB + ":" +  (String)Scheme1_LAB1 + ":" +  (String)Scheme1_LAB2 + ":" +  (String)Scheme1_LAB3 + ":" ;
		RESULT= left;
		    CUP$QParser$result = new java_cup.runtime.Symbol(10, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-8)).left, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right, RESULT);
          }
          return CUP$QParser$result;

        // Cases 47 to 62 cover the sixteen ways to leave out any of the four parts. Each writes an
        // absent part as an empty slot, so the string always has five colons and a part keeps its
        // position. Here the fourth part is missing, giving ":p1:p2:p3::".
        case 48:
          {
            Object RESULT =null;
		int Scheme1_LABleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-6)).left;
		int Scheme1_LABright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-6)).right;
		Object Scheme1_LAB = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-6)).value;
		int Scheme1_LABleft1 = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-4)).left;
		int Scheme1_LABright1 = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-4)).right;
		Object Scheme1_LAB1 = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-4)).value;
		int Scheme1_LABleft2 = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-2)).left;
		int Scheme1_LABright2 = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-2)).right;
		Object Scheme1_LAB2 = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-2)).value;
		String left = ":" + (String)Scheme1_LAB + ":" +  (String)Scheme1_LAB1 + ":" +  (String)Scheme1_LAB2 + ":" + ":";
		RESULT= left;
		    CUP$QParser$result = new java_cup.runtime.Symbol(10, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-7)).left, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right, RESULT);
          }
          return CUP$QParser$result;

        // Third part missing: the larger gap between top-4 and top-1 holds one more unread symbol,
        // and the string is ":p1:p2::p3:" with p3 in the fourth slot.
        case 49:
          {
            Object RESULT =null;
		int Scheme1_LABleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-6)).left;
		int Scheme1_LABright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-6)).right;
		Object Scheme1_LAB = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-6)).value;
		int Scheme1_LABleft1 = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-4)).left;
		int Scheme1_LABright1 = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-4)).right;
		Object Scheme1_LAB1 = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-4)).value;
		int Scheme1_LABleft2 = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-1)).left;
		int Scheme1_LABright2 = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-1)).right;
		Object Scheme1_LAB2 = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-1)).value;
		String left = ":" + (String)Scheme1_LAB + ":" +  (String)Scheme1_LAB1 + ":" + ":" +  (String)Scheme1_LAB2 + ":";
		RESULT= left;
		    CUP$QParser$result = new java_cup.runtime.Symbol(10, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-7)).left, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right, RESULT);
          }
          return CUP$QParser$result;

        // Second part missing: ":p1::p2:p3:", the values being read from top-6, top-3 and top-1.
        case 50:
          {
            Object RESULT =null;
		int Scheme1_LABleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-6)).left;
		int Scheme1_LABright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-6)).right;
		Object Scheme1_LAB = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-6)).value;
		int Scheme1_LABleft1 = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-3)).left;
		int Scheme1_LABright1 = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-3)).right;
		Object Scheme1_LAB1 = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-3)).value;
		int Scheme1_LABleft2 = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-1)).left;
		int Scheme1_LABright2 = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-1)).right;
		Object Scheme1_LAB2 = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-1)).value;
		String left = ":" + (String)Scheme1_LAB + ":" + ":" +  (String)Scheme1_LAB1 + ":" +  (String)Scheme1_LAB2 + ":";
		RESULT= left;
		    CUP$QParser$result = new java_cup.runtime.Symbol(10, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-7)).left, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right, RESULT);
          }
          return CUP$QParser$result;

        // First part missing, so the string opens with two colons, "::p1:p2:p3:", with p1 in the
        // second slot.
        case 51:
          {
            Object RESULT =null;
		int Scheme1_LABleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-5)).left;
		int Scheme1_LABright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-5)).right;
		Object Scheme1_LAB = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-5)).value;
		int Scheme1_LABleft1 = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-3)).left;
		int Scheme1_LABright1 = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-3)).right;
		Object Scheme1_LAB1 = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-3)).value;
		int Scheme1_LABleft2 = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-1)).left;
		int Scheme1_LABright2 = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-1)).right;
		Object Scheme1_LAB2 = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-1)).value;
		String left = "::" + (String)Scheme1_LAB + ":" +  (String)Scheme1_LAB1 + ":" +  (String)Scheme1_LAB2 + ":";
		RESULT= left;
		    CUP$QParser$result = new java_cup.runtime.Symbol(10, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-7)).left, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right, RESULT);
          }
          return CUP$QParser$result;

        // Only the first two parts: ":p1:p2:::", so case 16 reads empty names for the last two
        // slots.
        case 52:
          {
            Object RESULT =null;
		int Scheme1_LABleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-5)).left;
		int Scheme1_LABright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-5)).right;
		Object Scheme1_LAB = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-5)).value;
		int Scheme1_LABleft1 = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-3)).left;
		int Scheme1_LABright1 = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-3)).right;
		Object Scheme1_LAB1 = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-3)).value;
		String left = ":" + (String)Scheme1_LAB + ":" +  (String)Scheme1_LAB1 + ":" + ":" + ":";
		RESULT= left;
		    CUP$QParser$result = new java_cup.runtime.Symbol(10, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-6)).left, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right, RESULT);
          }
          return CUP$QParser$result;

        // First and third parts: ":p1::p2::", with p2 in the third slot.
        case 53:
          {
            Object RESULT =null;
		int Scheme1_LABleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-5)).left;
		int Scheme1_LABright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-5)).right;
		Object Scheme1_LAB = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-5)).value;
		int Scheme1_LABleft1 = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-2)).left;
		int Scheme1_LABright1 = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-2)).right;
		Object Scheme1_LAB1 = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-2)).value;
		String left = ":" + (String)Scheme1_LAB + ":" + ":" +  (String)Scheme1_LAB1 + ":" + ":";
		RESULT= left;
		    CUP$QParser$result = new java_cup.runtime.Symbol(10, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-6)).left, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right, RESULT);
          }
          return CUP$QParser$result;

        // First and fourth parts: ":p1:::p2:", with p2 in the fourth slot.
        case 54:
          {
            Object RESULT =null;
		int Scheme1_LABleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-5)).left;
		int Scheme1_LABright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-5)).right;
		Object Scheme1_LAB = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-5)).value;
		int Scheme1_LABleft1 = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-1)).left;
		int Scheme1_LABright1 = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-1)).right;
		Object Scheme1_LAB1 = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-1)).value;
		String left = ":" + (String)Scheme1_LAB + ":" + ":" + ":" +  (String)Scheme1_LAB1 + ":";
		RESULT= left;
		    CUP$QParser$result = new java_cup.runtime.Symbol(10, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-6)).left, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right, RESULT);
          }
          return CUP$QParser$result;

        // Second and third parts: "::p1:p2::".
        case 55:
          {
            Object RESULT =null;
		int Scheme1_LABleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-4)).left;
		int Scheme1_LABright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-4)).right;
		Object Scheme1_LAB = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-4)).value;
		int Scheme1_LABleft1 = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-2)).left;
		int Scheme1_LABright1 = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-2)).right;
		Object Scheme1_LAB1 = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-2)).value;
		String left = "::" + (String)Scheme1_LAB + ":" +  (String)Scheme1_LAB1 + ":" + ":";
		RESULT= left;
		    CUP$QParser$result = new java_cup.runtime.Symbol(10, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-6)).left, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right, RESULT);
          }
          return CUP$QParser$result;

        // Second and fourth parts: "::p1::p2:".
        case 56:
          {
            Object RESULT =null;
		int Scheme1_LABleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-4)).left;
		int Scheme1_LABright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-4)).right;
		Object Scheme1_LAB = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-4)).value;
		int Scheme1_LABleft1 = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-1)).left;
		int Scheme1_LABright1 = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-1)).right;
		Object Scheme1_LAB1 = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-1)).value;
		String left = "::" + (String)Scheme1_LAB + ":" + ":" +  (String)Scheme1_LAB1 + ":";
		RESULT= left;
		    CUP$QParser$result = new java_cup.runtime.Symbol(10, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-6)).left, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right, RESULT);
          }
          return CUP$QParser$result;

        // Third and fourth parts: ":::p1:p2:".
        case 57:
          {
            Object RESULT =null;
		int Scheme1_LABleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-3)).left;
		int Scheme1_LABright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-3)).right;
		Object Scheme1_LAB = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-3)).value;
		int Scheme1_LABleft1 = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-1)).left;
		int Scheme1_LABright1 = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-1)).right;
		Object Scheme1_LAB1 = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-1)).value;
		String left = ":::" + (String)Scheme1_LAB + ":" +  (String)Scheme1_LAB1 + ":";
		RESULT= left;
		    CUP$QParser$result = new java_cup.runtime.Symbol(10, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-6)).left, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right, RESULT);
          }
          return CUP$QParser$result;

        // First part only: ":p1::::".
        case 58:
          {
            Object RESULT =null;
		int Scheme1_LABleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-4)).left;
		int Scheme1_LABright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-4)).right;
		Object Scheme1_LAB = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-4)).value;
		String left = ":" + (String)Scheme1_LAB + ":" + ":" + ":" + ":";
		RESULT= left;
		    CUP$QParser$result = new java_cup.runtime.Symbol(10, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-5)).left, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right, RESULT);
          }
          return CUP$QParser$result;

        // Second part only: "::p1:::".
        case 59:
          {
            Object RESULT =null;
		int Scheme1_LABleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-3)).left;
		int Scheme1_LABright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-3)).right;
		Object Scheme1_LAB = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-3)).value;
		String left = "::" + (String)Scheme1_LAB + ":" + ":" + ":";
		RESULT= left;
		    CUP$QParser$result = new java_cup.runtime.Symbol(10, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-5)).left, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right, RESULT);
          }
          return CUP$QParser$result;

        // Third part only: ":::p1::".
        case 60:
          {
            Object RESULT =null;
		int Scheme1_LABleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-2)).left;
		int Scheme1_LABright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-2)).right;
		Object Scheme1_LAB = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-2)).value;
		String left = ":::" + (String)Scheme1_LAB + ":" + ":";
		RESULT= left;
		    CUP$QParser$result = new java_cup.runtime.Symbol(10, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-5)).left, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right, RESULT);
          }
          return CUP$QParser$result;

        // Fourth part only: "::::p1:".
        case 61:
          {
            Object RESULT =null;
		int Scheme1_LABleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-1)).left;
		int Scheme1_LABright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-1)).right;
		Object Scheme1_LAB = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-1)).value;
		String left = "::::" + (String)Scheme1_LAB + ":";
		RESULT= left;
		    CUP$QParser$result = new java_cup.runtime.Symbol(10, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-5)).left, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right, RESULT);
          }
          return CUP$QParser$result;

        // No parts: five bare colons, which case 16 splits into four empty names; the rule still
        // spans five symbols, from top-4 to top.
        case 62:
          {
            Object RESULT =null;
		String s = new String(":::::");
		RESULT= s;
		    CUP$QParser$result = new java_cup.runtime.Symbol(10, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-4)).left, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right, RESULT);
          }
          return CUP$QParser$result;

        // Nonterminal 11 with no symbol value read: the value is an empty string and both ends of
        // the span come from the symbol on top of the stack, while case 64 passes a value instead.
        case 63:
          {
            Object RESULT =null;
		String s = new String("");
		RESULT= s;
		    CUP$QParser$result = new java_cup.runtime.Symbol(11, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right, RESULT);
          }
          return CUP$QParser$result;

        // Two-symbol form of nonterminal 11: the first symbol only marks where the span starts,
        // and the value on top is passed through.
        case 64:
          {
            Object RESULT =null;
		int opleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).left;
		int opright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right;
		Object op = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-0)).value;
		RESULT =op;
		    CUP$QParser$result = new java_cup.runtime.Symbol(11, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-1)).left, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right, RESULT);
          }
          return CUP$QParser$result;

        // Cases 65 to 69 forward one token's value unchanged, as nonterminals 13, 14 and 15, with
        // the Double and String forms of cases 68 and 69 sharing nonterminal 16.
        case 65:
          {
            Object RESULT =null;
		int Scheme1_LABleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).left;
		int Scheme1_LABright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right;
		Object Scheme1_LAB = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-0)).value;
		RESULT = Scheme1_LAB;	
		    CUP$QParser$result = new java_cup.runtime.Symbol(13, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right, RESULT);
          }
          return CUP$QParser$result;

        case 66:
          {
            Object RESULT =null;
		int VarOnScheme_LABleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).left;
		int VarOnScheme_LABright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right;
		Object VarOnScheme_LAB = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-0)).value;
		RESULT = VarOnScheme_LAB;	
		    CUP$QParser$result = new java_cup.runtime.Symbol(14, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right, RESULT);
          }
          return CUP$QParser$result;

        case 67:
          {
            Object RESULT =null;
		int Int_LABleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).left;
		int Int_LABright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right;
		Object Int_LAB = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-0)).value;
		RESULT = Int_LAB;	
		    CUP$QParser$result = new java_cup.runtime.Symbol(15, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right, RESULT);
          }
          return CUP$QParser$result;

        // Double text lands on nonterminal 16 unconverted, unlike case 9, which parses it into a
        // double Cell.
        case 68:
          {
            Object RESULT =null;
		int Double_LABleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).left;
		int Double_LABright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right;
		Object Double_LAB = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-0)).value;
		RESULT = Double_LAB;	
		    CUP$QParser$result = new java_cup.runtime.Symbol(16, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right, RESULT);
          }
          return CUP$QParser$result;

        case 69:
          {
            Object RESULT =null;
		int String_LABleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).left;
		int String_LABright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right;
		Object String_LAB = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-0)).value;
		RESULT = String_LAB;	
		    CUP$QParser$result = new java_cup.runtime.Symbol(16, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right, RESULT);
          }
          return CUP$QParser$result;

        // An operator name between two unread tokens is wrapped in round brackets as nonterminal
        // 6, e.g. + becomes "(+)", the same form case 3 builds for infix use.
        case 70:
          {
            Object RESULT =null;
		int opnameleft = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-1)).left;
		int opnameright = ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-1)).right;
		Object opname = (Object)((java_cup.runtime.Symbol) CUP$QParser$stack.elementAt(CUP$QParser$top-1)).value;
		RESULT = "(" + (String)opname + ")";
		    CUP$QParser$result = new java_cup.runtime.Symbol(6, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-2)).left, ((java_cup.runtime.Symbol)CUP$QParser$stack.elementAt(CUP$QParser$top-0)).right, RESULT);
          }
          return CUP$QParser$result;

        // Any action number without a case throws, which ends the parse.
        default:
          throw new Exception(
             "Invalid action number found in internal parse table");

        }
    }
}
