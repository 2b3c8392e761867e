/*
 * Splits an IQL query graph into a list of smaller queries. Each nested part that is an
 * application and that Tools4DW.isAEndCell does not accept is cut out, added to the list, and
 * replaced in its parent by a cell named $Query<n>_<k>. Entry 0 is the whole query, rewritten in
 * place. A public entry point seeds the shared fields, then decomposer picks a handler from the
 * operator text or cell kind, and each handler calls decomposer again on every part it cuts out or
 * keeps. Parts with identical text share one name through mapOfCreatedVar; lists become appends of
 * singletons, tuples with cut-out parts become comprehensions over them, comprehensions whose head
 * misses a generator variable are wrapped in a map, and Let expressions are expanded by
 * substitution before being split.
 */
package uk.ac.evmerel.dcs.automed.dataWarehousing.util;

import java.util.ArrayList;
import java.util.HashMap;

import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;

/**
 * Keeps the state of one decomposition in its fields. The Cell overloads reset those fields on
 * every call, so one instance can serve successive queries, but only one at a time.
 */
public class QueryDecomposer {
    
    /**
     * Result list: index 0 holds the start cell and index k holds the part named $Query<n>_k. Its
     * size always equals queryNumber, because every add is paired with an increment and the two
     * replacements remove an entry before adding one.
     */
    private ArrayList theCreatedQueryList;
    private int overallIndexNum;//used for $Query0_1's 0.
    /**
     * Suffix for the next name. It starts at 1 because index 0 holds the whole query.
     * getSubQueryName reads it before the increment, so both calls inside a handler return the
     * same name.
     */
    private int queryNumber;
    /**
     * Maps the ASG.fromASG text of each cut-out part to its name. A repeated part is therefore
     * replaced by the name it already has, with no new entry and no second decomposition. Only
     * parts that print identically are merged.
     */
    private HashMap mapOfCreatedVar;

    /**
     * Parses the text and decomposes it with names starting at $Query<num>_1. Any exception,
     * whether from parsing or decomposing, is printed to standard error and turned into a null
     * result instead of being thrown.
     */
    public ArrayList queryDecomposer(String query,int num) throws Exception {
        try {
            return queryDecomposer(new ASG(query).root(),num);
        }catch(Exception e){
            System.err.println("\n***Main Exception 1!!!");
            System.err.println(e.getMessage());
            return null;
        }
    }

    /**
     * Decomposes the graph in place: the given cell becomes entry 0 and is mutated as parts are
     * cut from it. num is the first number of every name, so num 2 gives $Query2_1, $Query2_2 and
     * so on. Exceptions reach the caller.
     */
    public ArrayList queryDecomposer(Cell theStartCell,int num) throws Exception {
        this.mapOfCreatedVar = new HashMap();
        this.theCreatedQueryList = new ArrayList();
        theCreatedQueryList.add(theStartCell);
        this.queryNumber = 1;
        this.overallIndexNum = num;
        decomposer(theStartCell);
        return this.theCreatedQueryList;
    }

    /**
     * Same as the numbered string overload with num 0, so failures also yield null.
     */
    public ArrayList queryDecomposer(String query) throws Exception {
        try {
            return queryDecomposer(new ASG(query).root());
        }catch(Exception e){
            System.err.println("\n***Main Exception 2!!!");
            System.err.println(e.getMessage());
            return null;
        }
    }

    /**
     * Same as the numbered Cell overload with overallIndexNum 0, so names read $Query0_k.
     */
    public ArrayList queryDecomposer(Cell theStartCell) throws Exception {
        this.mapOfCreatedVar = new HashMap();
        this.theCreatedQueryList = new ArrayList();
        this.overallIndexNum = 0;
        theCreatedQueryList.add(theStartCell);
        this.queryNumber = 1;
        decomposer(theStartCell);
        return this.theCreatedQueryList;
    }

    //the way to get the subquery's name
    private String getSubQueryName(){
        // With overallIndexNum 0 and queryNumber 3 this gives $Query0_3, which is also the index
        // the part is about to be added at.
        return (new StringBuffer("$Query").append(this.overallIndexNum)
                           .append("_").append(this.queryNumber)).toString();
    }

    /**
     * Chooses a handler from the text of the last cell of Tools4DW.getArrayList, testing names
     * before cell kinds. A comprehension is recognised only after the aggregate names fail to
     * match and before Gen and map. Named operators match ignoring case, while (++) and (--) must
     * match exactly.
     */
    private void decomposer(Cell theStartCell) throws Exception {
        ArrayList theArrayList = new ArrayList();
        theArrayList = Tools4DW.getArrayList(theStartCell);
        String strBody = ((Cell) theArrayList.get(theArrayList.size() - 1)).text();
        if (strBody.equals("(++)")) {
            decomposeAppend(theStartCell);
        } else if (strBody.equals("(--)")) {
            // (--) and member share the binary handler. Unlike (++), a nested (--) operand is cut
            // out as its own part instead of being flattened.
            decomposeTwoArguments(theStartCell);
        } else if (strBody.equalsIgnoreCase("group")) {
            // group, gc, sort, distinct, the aggregates, Gen and map all take their argument from
            // theStartCell.r().
            decomposeOneArgument(theStartCell);
        } else if (strBody.equalsIgnoreCase("gc")) {
            decomposeOneArgument(theStartCell);
        } else if (strBody.equalsIgnoreCase("sort")) {
            decomposeOneArgument(theStartCell);
        } else if (strBody.equalsIgnoreCase("distinct")) {
            decomposeOneArgument(theStartCell);
        } else if ((strBody.equalsIgnoreCase("max")) || (strBody.equalsIgnoreCase("min")) ||
            (strBody.equalsIgnoreCase("count")) || (strBody.equalsIgnoreCase("sum")) ||
            (strBody.equalsIgnoreCase("avg"))) {
            decomposeOneArgument(theStartCell);
        } else if (theStartCell.representsComprehension()) {
            // decomposeComp may replace this entry with a map over the comprehension.
            decomposeComp(theStartCell);
        } else if (strBody.equalsIgnoreCase("Gen")) {
            decomposeOneArgument(theStartCell);
        } else if (strBody.equalsIgnoreCase("map")) {
            decomposeOneArgument(theStartCell);
        } else if (theStartCell.representsList()) {
            int x = queryNumber-1;
            // Constant lists are left as they are. Otherwise complex elements are first cut out by
            // transferListToAppend, then the list is rebuilt as an append so each variable-like
            // element stands alone.
            if (!isConstantList(theStartCell)) {
                transferListToAppend(theStartCell);
                
                // Elements are unlinked from a copy, so theStartCell stays untouched until the new
                // text has been parsed.
                Cell copyOfThisList = theStartCell.copyOfGraph();
                StringBuffer theQuery = new StringBuffer();
                
                Cell lastInnerCopyCell = copyOfThisList;
                Cell currentInnerCopyCell = copyOfThisList;
                Cell currentInnerCell = null;
                
                int nKept = 0;
                
                // Walks the cons cells of the copy, where l().r() is the element and r() the tail.
                // The loop ends at the first cell that is not an applied list cell.
                while(currentInnerCopyCell.representsList() && currentInnerCopyCell.isApply()) {
                    currentInnerCell = currentInnerCopyCell.l();
                    Cell currentInnerCellR = currentInnerCell.r();
                    // Variables, system variables, schemes and nested lists are moved out as
                    // singleton lists, and every other element stays in the copy. For [1,x,2],
                    // with x a variable, this builds [x]++ and keeps [1,2], giving [x]++[1,2];
                    // moved elements therefore come before kept ones.
                    if(currentInnerCellR.isSysVariable() || currentInnerCellR.isVariable() || currentInnerCellR.representsList() || currentInnerCellR.isScheme()) {
                        
                        theQuery.append("[").append(ASG.fromASG(currentInnerCellR)).append("]++");
                        
                        if(nKept == 0) // nothing kept so far, remove the head of the list
                        {
                            copyOfThisList = copyOfThisList.r();
                            lastInnerCopyCell = copyOfThisList;
                            currentInnerCopyCell = copyOfThisList;
                        }
                        else
                        {
                            // Unlinks the current cell by pointing the last kept cell past it.
                            // lastInnerCopyCell does not move, so the next element is linked from
                            // the same predecessor.
                            lastInnerCopyCell.set_r(currentInnerCopyCell.r());
                            currentInnerCopyCell = lastInnerCopyCell.r();
                        }
                    }
                    else
                    {
                        lastInnerCopyCell = currentInnerCopyCell;
                        currentInnerCopyCell = currentInnerCopyCell.r();
                        nKept++;
                    }
                }
                
                // the elements kept in the list are appended after the extracted ones
                if(nKept > 0)
                    theQuery.append(ASG.fromASG(copyOfThisList));
                else
                    theQuery.delete(theQuery.length()-2,theQuery.length());
                
                // When nothing was kept the trailing ++ has been cut, so [x,y] gives [x]++[y]. The
                // parsed root's children are copied into theStartCell, so the list entry and any
                // parent holding this cell both see the append.
                Cell theCellList = new ASG(theQuery.toString()).root();
                theStartCell.set_l(theCellList.l());
                theStartCell.set_r(theCellList.r());
            }
        } else if (theStartCell.representsTuple() != -1) {
            // The tuple's own list entry, taken before its parts are numbered.
            int x = queryNumber-1;
            // A constant tuple makes this false and is left unchanged. A tuple that is only part
            // of its entry, such as the tuple of a member filter, keeps its place there.
            if (decomposeTuple(theStartCell) && theCreatedQueryList.get(x) == theStartCell) {
                // Example: if only the aggregate in {'Comp',avg [...]} was cut out as $Query0_1,
                // the text {'Comp',$Query0_1} with prefix $Query0_ becomes
                // [{'Comp',X1}|X1<-$Query0_1].
                String queryForTuple = ASG.fromASG(theStartCell);
                StringBuffer stringForTuple = new StringBuffer();
                String prefix = new StringBuffer("$Query").append(this.overallIndexNum).append("_").toString();
                StringBuffer generators = new StringBuffer();
                // One generator Xi<-$Query<n>_i for each sub-query name in the tuple text, nested
                // parts included, separated by ';'.
                for (int m = queryForTuple.indexOf(prefix); m >= 0; m = queryForTuple.indexOf(prefix, m + 1)) {
                    // e stops at the end of the digit run after the prefix, so $Query0_12 gives i
                    // = 12, not 1.
                    int e = m + prefix.length();
                    while (e < queryForTuple.length() && Character.isDigit(queryForTuple.charAt(e)))
                        e++;
                    String i = queryForTuple.substring(m + prefix.length(), e);
                    // A name used twice gets only one generator. X1<- is not found inside X11<-,
                    // so names that differ only in length stay distinct.
                    if (generators.indexOf("X" + i + "<-") < 0)
                        generators.append(generators.length() > 0 ? ";" : "").append("X").append(i).append("<-").append(prefix).append(i);
                }
                // Every $Query<n>_ prefix becomes X, so $Query0_3 reads X3. The generators follow
                // the bar.
                stringForTuple.append("[").append(Tools4DW.replaceString(queryForTuple, prefix, "X")).append("|").append(generators);
                stringForTuple.append("]");
                // Replacing at x keeps the list size, and the index of every name, unchanged.
                theCreatedQueryList.remove(x);
                Cell theCellForTuple = (new ASG(stringForTuple.toString())).root();
                theCreatedQueryList.add(x, theCellForTuple);
                return;
            }
        } else if (strBody.equalsIgnoreCase("Let")) {
            decomposeLet(theStartCell);
        } else if (strBody.equalsIgnoreCase("member")) {
            decomposeTwoArguments(theStartCell);
        } else if (strBody.equalsIgnoreCase("not")) {
            decomposeNot(theStartCell);
        } else {
            decomposeGeneral(theStartCell);
        }
    }

    /**
     * Handles both operands of a ++: the left one is theStartCell.l().r() and the right one is
     * theStartCell.r(). A nested ++ operand is recursed into rather than cut out, so in a chain
     * such as a++b++c every ++ stays in the same entry and only the other operands become parts.
     * An operand that is neither an end cell, a ++ nor an application is left untouched.
     */
    private void decomposeAppend(Cell theStartCell) throws Exception {
        Cell cell1 = theStartCell.l();
        Cell cell2 = cell1.r();

        if (Tools4DW.isAEndCell(cell2)) {
            decomposer(cell2);
        }else if(cell2.representsFunction("(++)", 2)) {
            decomposeAppend(cell2);
        } else {
            if (cell2.isApply()) {
                String strb = ASG.fromASG(cell2);
                // Text that already has a name reuses it, so no entry is added and the part is not
                // decomposed again.
                if (mapOfCreatedVar.containsKey(strb)) {
                    Cell cell3 = new Cell(10, (String)mapOfCreatedVar.get(strb));
                    cell1.set_r(cell3);
                } else {
                    // The name is recorded before the recursion, so an identical text found inside
                    // the part itself already resolves to this name.
                    mapOfCreatedVar.put(strb,getSubQueryName());
                    Cell cell3 = new Cell(10, getSubQueryName());
                    // After the increment, queryNumber-1 is the index the part is added at. The
                    // recursion below therefore works on the part just detached from its parent.
                    queryNumber++;
                    theCreatedQueryList.add(cell2);
                    cell1.set_r(cell3);
                    decomposer((Cell) theCreatedQueryList.get(queryNumber - 1));
                }
            }
        }

        // The right operand gets the same treatment, but its replacement is set on theStartCell
        // itself.
        Cell rtCell2 = theStartCell.r();

        if (Tools4DW.isAEndCell(rtCell2)) {
            decomposer(rtCell2);
        }else if(rtCell2.representsFunction("(++)", 2)) {
            decomposeAppend(rtCell2);
        } else {
            if (rtCell2.isApply()) {
                String strb = ASG.fromASG(rtCell2);

                if (mapOfCreatedVar.containsKey(strb)) {
                    Cell RtCell2 = new Cell(10, (String)mapOfCreatedVar.get(strb));
                    theStartCell.set_r(RtCell2);
                } else {
                    mapOfCreatedVar.put(strb,getSubQueryName());
                    Cell RtCell2 = new Cell(10,getSubQueryName());
                    queryNumber++;
                    theCreatedQueryList.add(rtCell2);
                    theStartCell.set_r(RtCell2);
                    decomposer((Cell) theCreatedQueryList.get(queryNumber - 1));
                }
            }
        }
    }

    /**
     * Follows the same steps as decomposeAppend without the (++) case, so any application operand
     * becomes its own part. For member this covers both the collection and the tested value.
     */
    private void decomposeTwoArguments(Cell theStartCell) throws Exception {
        Cell cell1 = theStartCell.l();
        Cell cell2 = cell1.r();

        if (Tools4DW.isAEndCell(cell2)) {
            decomposer(cell2);
        } else {
            if (cell2.isApply()) {
                String strb = ASG.fromASG(cell2);
                if (mapOfCreatedVar.containsKey(strb)) {
                    Cell cell3 = new Cell(10,
                                          (String)mapOfCreatedVar.get(strb));
                    cell1.set_r(cell3);
                } else {
                    mapOfCreatedVar.put(strb,getSubQueryName());
                    Cell cell3 = new Cell(10,getSubQueryName());
                    queryNumber++;
                    theCreatedQueryList.add(cell2);
                    cell1.set_r(cell3);
                    decomposer((Cell) theCreatedQueryList.get(queryNumber - 1));
                }
            }
        }

        // The right operand is handled like the left one, with the name cell set on theStartCell.
        Cell rtCell2 = theStartCell.r();

        if (Tools4DW.isAEndCell(rtCell2)) {
            decomposer(rtCell2);
        } else {
            if (rtCell2.isApply()) {
                String strb = ASG.fromASG(rtCell2);
                if (mapOfCreatedVar.containsKey(strb)) {
                    Cell RtCell2 = new Cell(10,
                                            (String) mapOfCreatedVar
                                            .get(strb));
                    theStartCell.set_r(RtCell2);
                } else {
                     mapOfCreatedVar.put(strb,getSubQueryName());
                    Cell RtCell2 = new Cell(10,getSubQueryName());
                    queryNumber++;
                    theCreatedQueryList.add(rtCell2);
                    theStartCell.set_r(RtCell2);
                    decomposer((Cell) theCreatedQueryList.get(queryNumber - 1));
                }
            }
        }
    }

    /**
     * Only theStartCell.r() is examined. In map lambda p b D only D is cut out, and the function
     * held in l() stays whole.
     */
    private void decomposeOneArgument(Cell theStartCell) throws Exception {
        Cell rtCell2 = theStartCell.r();

        if (Tools4DW.isAEndCell(rtCell2)) {
            decomposer(rtCell2);
        } else {
            if (rtCell2.isApply()) {
                String strb = ASG.fromASG(rtCell2);
                if (mapOfCreatedVar.containsKey(strb)) {
                    Cell RtCell2 = new Cell(10,
                                            (String) mapOfCreatedVar
                                            .get(strb));
                    theStartCell.set_r(RtCell2);
                } else {
                    mapOfCreatedVar.put(strb,getSubQueryName());
                    Cell RtCell2 = new Cell(10,getSubQueryName());
                    queryNumber++;
                    theCreatedQueryList.add(rtCell2);
                    theStartCell.set_r(RtCell2);
                    decomposer((Cell) theCreatedQueryList.get(queryNumber - 1));
                }
            }
        }
    }

    /**
     * The operand of not is never cut out; only the parts inside it can be, so it stays in the
     * current entry.
     */
    private void decomposeNot(Cell theStartCell) throws Exception {
        decomposer(theStartCell.r());
    }

    /**
     * True when every leaf of the application tree is a constant, a number or a constructor. Any
     * other leaf, such as a variable, makes it false. {1,2,3}, the query run by main, is constant
     * and so stays a single unchanged entry; {1,x} is not constant.
     */
    private boolean isConstantTuple(Cell cell){
            if(cell.isConstant() || cell.isNumberType() || cell.isConstructor()) {
                return true;
            }else if(cell.isApply()){
                return isConstantTuple(cell.r()) && isConstantTuple(cell.l());
            }
        return false;
    }
    
    /**
     * A list is constant when every element, checked head by head through the tail, is an end cell
     * that is neither a non-constant list nor a complex tuple. The empty list counts as constant.
     * Only list tails are followed, so a tail that is not a list ends the check with the result so
     * far.
     */
    private boolean isConstantList(Cell theStartCell) {
        if(!theStartCell.representsList()) {
            return false;
        }
        
        boolean isConst = true;
        
        if(theStartCell.isNilConstructor()) {
            return true;        }
        
        int level = 0;
        Cell cell1 = theStartCell.l();
        Cell cell2 = theStartCell.r();        
        
        // check head
        if(!Tools4DW.isAEndCell(cell1.r()))
            isConst = false;
        else {
            if(cell1.r().representsList()) {
                if(!isConstantList(cell1.r()))
                    isConst = false;
            }
            else {
                if(cell1.r().representsTuple() != -1) {
                    if(Tools4DW.isComplexTuple(cell1.r()))
                        isConst = false;
                }
            }
        }
        
        // check tail
        if(isConst && cell2.representsList())
            if(!isConstantList(cell2))
                isConst = false;
        
        return isConst;        
    }
    
    /**
     * Decides whether the head of the comprehension uses every variable its generators bind.
     * [{x,y}|{x,y}<-...] is complete, while [s|{m,s}<-...] is not, because m is missing. Variables
     * are compared by printed text, and filters are ignored.
     */
    private boolean isCompleteComp(Cell theStartCell) throws Exception {
        //find the firstly used variables
        ArrayList varsOfSelectClauses=Tools4DW.getAllVarablesFromCell(Tools4DW.getThe1stComp(theStartCell));
        // Each head variable cell is replaced by its text in place, so contains below compares
        // strings with strings.
        for(int i=0;i<varsOfSelectClauses.size();i++){
            String str=ASG.fromASG((Cell)varsOfSelectClauses.get(i));
            varsOfSelectClauses.remove(i);
            varsOfSelectClauses.add(i,str);
        }
        
        //find the used variables
        // e.g.{m,s}
        ArrayList vars4Generators=new ArrayList();
        Cell tempCell=theStartCell;
        // Each comprehension cell holds one qualifier in l().r() and the rest of the chain in r().
        // For a generator, l().r() of the qualifier is its pattern.
        while(tempCell.representsComprehension()){
            if(tempCell.l().r().representsGenerator()){
                vars4Generators.add(tempCell.l().r().l().r());
            }
            tempCell=tempCell.r();
        }
        
        ArrayList vars4Gen=new ArrayList();
        for(int i=0;i<vars4Generators.size();i++){
            vars4Gen.addAll(Tools4DW.getAllVarablesFromCell((Cell)vars4Generators.get(i)));
        }
        
        //check the completeness
        for(int i=0;i<vars4Gen.size();i++){
            String str=ASG.fromASG((Cell)vars4Gen.get(i));
            if(!varsOfSelectClauses.contains(str)) {
                return false;
            }
        }

        return true;        
    }
    
    //Construct the following format:
    // map lambda e1 e2 D
    //D refers to the data space, which may contain a tuple of generator patterns
    private Cell createComplementComp(Cell theStartCell) throws Exception {
        // Read before set_r below changes the chain.
        Cell selectCell=Tools4DW.getThe1stComp(theStartCell);
        ArrayList vars4Generators=new ArrayList();
        Cell tempCell=theStartCell;
        while(tempCell.representsComprehension()){
            if(tempCell.l().r().representsGenerator()){
                vars4Generators.add(tempCell.l().r().l().r());
            }
            tempCell=tempCell.r();
        }
        StringBuffer mapQuery=new StringBuffer();
        int length=vars4Generators.size();
        if(length==1){
            mapQuery.append(ASG.fromASG((Cell)vars4Generators.get(0)));
        }else{
            mapQuery.append("{");
            for(int i=0;i<length;i++){
                mapQuery.append(ASG.fromASG((Cell)vars4Generators.get(i)));
                if(i<vars4Generators.size()-1) mapQuery.append(",");                
            }
            mapQuery.append("}");
        }

        Cell mapQueryForData=(new ASG(mapQuery.toString())).root();
        tempCell=theStartCell;
        while(tempCell.r().representsComprehension()){
            tempCell=tempCell.r();
        }
        // The same pattern cell is now both the comprehension head and, below, the lambda pattern,
        // so an in-place edit to one shows in the other.
        tempCell.set_r(mapQueryForData);
        // The template is parsed only for its shape: e1, e2 and D are overwritten with the
        // pattern, the old head and the rewritten comprehension.
        Cell mapQueryCell=(new ASG("map lambda e1 e2 D")).root();
        mapQueryCell.l().r().set_l(mapQueryForData);
        mapQueryCell.l().r().set_r(selectCell);
        mapQueryCell.set_r(theStartCell);
        
        return mapQueryCell;
    }
    
    /**
     * A complete comprehension keeps its place, and only its qualifiers are decomposed. Otherwise,
     * since queryNumber always equals the list size, the map form replaces the last entry, which
     * is this comprehension when it was just cut out. The comprehension argument's head now names
     * every pattern variable, so it passes isCompleteComp when it is decomposed in turn.
     */
    private void decomposeComp(Cell theStartCell) throws Exception {
        //if it's a complete query
        if(isCompleteComp(theStartCell)){
            decomposeCompleteComp(theStartCell);            
        }else{
            Cell theNewCell=createComplementComp(theStartCell);
            theCreatedQueryList.remove(queryNumber-1);
            theCreatedQueryList.add(theNewCell);
            decomposeOneArgument(theNewCell);//start from the argument of "map"
        }
    }
    
    /**
     * Decomposes each qualifier in turn down the chain, generators and filters alike. The head
     * after the last qualifier is not visited.
     */
    private void decomposeCompleteComp(Cell theStartCell) throws Exception {
        Cell cmpCell2 = theStartCell.l().r();      
        
        decomposer(cmpCell2);
        
        if(theStartCell.r().representsComprehension()) decomposeCompleteComp(theStartCell.r());
    }
    
    /**
     * Cuts out each list element that is not an end cell, or is a complex tuple, and replaces it
     * with its name. Nested lists and the tail are walked recursively. An exception is swallowed
     * and ends only that level of the walk; replacements already made stay in place.
     */
    private void transferListToAppend(Cell list) {
        try {
            Cell cell1 = list.l();
            
            if (!Tools4DW.isAEndCell(cell1.r())) {
                String strb = ASG.fromASG(cell1.r());
                if (mapOfCreatedVar.containsKey(strb)) {
                    Cell cell3 = new Cell(10, (String)mapOfCreatedVar.get(strb));
                    cell1.set_r(cell3);
                } else {
                    mapOfCreatedVar.put(strb,getSubQueryName());
                    Cell cell3 = new Cell(10, getSubQueryName());
                    queryNumber++;
                    theCreatedQueryList.add(cell1.r());
                    cell1.set_r(cell3);
                    decomposer((Cell) theCreatedQueryList.get(queryNumber - 1));
                }
            }
            else {
                if (cell1.r().representsTuple() != -1) {
                    if(Tools4DW.isComplexTuple(cell1.r())) {
                        String strb = ASG.fromASG(cell1.r());
                        if (mapOfCreatedVar.containsKey(strb)) {
                            Cell cell3 = new Cell(10,(String)mapOfCreatedVar.get(strb));
                            cell1.set_r(cell3);
                        } else {
                            mapOfCreatedVar.put(strb,getSubQueryName());
                            Cell cell3 = new Cell(10, getSubQueryName());
                            queryNumber++;
                            theCreatedQueryList.add(cell1.r());
                            cell1.set_r(cell3);
                            decomposer((Cell) theCreatedQueryList.get(queryNumber - 1));
                        }
                    }
                }
                else
                    if (cell1.r().representsList()) {
                        transferListToAppend(cell1.r());
                    }
            }

            if (list.r().representsList()) {
                transferListToAppend(list.r());
            }
        }catch(Exception e){}
    }
    
    /**
     * Returns false and changes nothing for a constant tuple. Otherwise it cuts out each component
     * that is not an end cell, recurses into nested tuples, passes nested lists to
     * transferListToAppend, and returns true. The last getArrayList entry is skipped because it is
     * the cell decomposer reads the operator text from.
     */
    private boolean decomposeTuple(Cell theStartCell) throws Exception {
        if(isConstantTuple(theStartCell)) return false;
        
        ArrayList theArrayList = new ArrayList();
        theArrayList = Tools4DW.getArrayList(theStartCell);
        for (int i = theArrayList.size() - 2; i >= 0; i--) {
            Cell cbg2 = ((Cell) theArrayList.get(i)).r();
            Cell cbg = (Cell) theArrayList.get(i);
            if (!Tools4DW.isAEndCell(cbg2)) {
                String strb = ASG.fromASG(cbg2);
                if (mapOfCreatedVar.containsKey(strb)) {
                    Cell cb = new Cell(10,(String)mapOfCreatedVar.get(strb));
                    cbg.set_r(cb);
                } else {
                    mapOfCreatedVar.put(strb,getSubQueryName());
                    Cell cb = new Cell(10,getSubQueryName());
                    queryNumber++;
                    theCreatedQueryList.add(cbg2);
                    cbg.set_r(cb);
                    decomposer((Cell) theCreatedQueryList.get(queryNumber - 1));
                }
            }
            else {
                if (cbg2.representsTuple() != -1) {
                    // A nested tuple is rewritten in place and gets no entry of its own, so its
                    // parts are named within the enclosing tuple's entry.
                    decomposeTuple(cbg2);
                }    
                else if (cbg2.representsList()) {
                    transferListToAppend(cbg2);
                }
            }
        }
        
        return true;
    }
    
    /**
     * Cells that match no other branch, such as plain variables and constants, are left as they
     * are.
     */
    private void decomposeGeneral(Cell theStartCell) {}
    
    /**
     * Entry 2 of getArrayList holds the variable, entry 1 the bound expression and entry 0 the
     * body. Nested Lets in either are expanded first. For variable x bound to e1++e2 with body
     * x--e3, the result is the body with x replaced by the graph of (e1++e2).
     */
    private String composeLet(Cell theStartCell) throws Exception {
        ArrayList theArrayList = new ArrayList();
        theArrayList = Tools4DW.getArrayList(theStartCell);
        String strVar = ((Cell) theArrayList.get(2)).r().text().trim();
        String newStrLet = "";
        String subQueryOrExpression = "";
        Cell cell2 = ((Cell) theArrayList.get(1)).r();
        if (cell2.representsLet()) {
            subQueryOrExpression = composeLet(cell2);
        } else {
             // The parentheses keep the bound expression grouped when it is inserted into the
             // body.
             subQueryOrExpression =   new StringBuffer().append("(").append(ASG.fromASG(cell2)).append(")").toString();
        }

        cell2 = ((Cell) theArrayList.get(0)).r();
        if (cell2.representsLet()) {
            newStrLet = composeLet(cell2);

        } else {
            newStrLet = ASG.fromASG(cell2);
        }

        // Only the variables of that name are replaced, not the other names, schemes or
        // constants that hold it. Invalid text throws.
        return ASG.fromASG(replaceLetVar(new ASG(newStrLet).root(), strVar, subQueryOrExpression));
    }

    /**
     * Swaps every matching variable for a fresh parse of the expression, so no two occurrences
     * share cells. A replacement is returned without being searched, so a name inside the bound
     * expression that equals the variable is not expanded again.
     */
    private Cell replaceLetVar(Cell cell, String strVar, String expression) throws Exception {
        if (cell.isVariable() && cell.text().trim().equals(strVar))
            return new ASG(expression).root();
        if (cell.l() != null)
            cell.set_l(replaceLetVar(cell.l(), strVar, expression));
        if (cell.r() != null)
            cell.set_r(replaceLetVar(cell.r(), strVar, expression));
        return cell;
    }
    
    private void decomposeLet(Cell theStartCell) {
        try {
            // The expanded query takes the Let's place, so its entry and the cells holding it see
            // it, and is decomposed there. An exception from composeLet is dropped and leaves the
            // Let as it is.
            theStartCell.mimicThisCell(new ASG(this.composeLet(theStartCell)).root());
            decomposer(theStartCell);
        }catch(Exception ex) {
        }
    }
    
    /**
     * Parses query28 and prints every entry under its name. The part named ..._k sits at index k,
     * so the printed names match those used inside the entries.
     */
    public static void main(String[] args) throws Exception {
        
        String query0 = "['math','comp']";
        String query1 = "\'anna\'";
        String query2 = "[{\'math\',avg [s|(m,s)<-<<msedge,math,salary>>]}] ++ [{\'comp\',avg [s|(c,s)<-<<csedge,comp,salary>>]}]";
        String query3 = "{\'math\',5000}";
        String query4 = "[{\'Math\' ,query1 }]++[{\'Comp\' ,query4 }]";
        String query5 = "[{x,{x,x},y }|{x,y}<-<<comp>>]";
        String query6 = "{\'M01\',{\'M01\',\'M01\'},100}";
        String query7 = "[{\'Math\',x}|x<-<<dept>>]++[{\'Comp\',x}|x<-<<dept>>]";
        String query8 = "[{\'math\',avg [s|{m,s}<-<<msedge,math,salary>>]}] ++ [{\'comp\',avg [s|{c,s}<-<<csedge,comp,salary>>]}]";
        String query9 = "map lambda {m,s} {s} [{m,s}|{m,s}<-(<<math,salary>>++<<comp,salary>>)]";
        String query10 = "e1++e2--(e4++e5++e6)";
        String query11 = "[{x,y}|{x,y}<-(<<math,salary>>++<<comp,salary>>)]";
        String query12 = "[{\'Math\',avg [{x}|{x,y}<-<<math,salary>>]}] ++ [{\'Comp\',avg [{x}|{x,y}<-<<comp,salary>>]}]";
        String query13 = "[{\'Math\',x}|x<-avg [{x}|{x,y}<-<<math,salary>>]] ++ [{\'Comp\',x}|x<-avg [{x}|{x,y}<-<<comp,salary>>]]";
        String query14 = "[{\'Math\' ,(e1++e2)},1,2,3] ";
        String query15 = "[s1|{n1,s1}<-(e1++e2);{n2,s2}<-(e3--e4);(member (e6++e7) s2);(=)n1 n2]";
        String query16 = "[1,2,3,4,{1,2,e1++e2}]";
        String query17 = "[2,13] -- [1,2,3, e2]";
	String query18 = "[{x,y}|x<-(e1++e2);{y,z}<-(e3--e4);(member (e6++e5) {x,y}); (>)x z]";
	String query19 = "[avg[s|{n,s}<-<<comp,salary>>],avg[s|{n1,s1}<-<<math,salary>>;{n2,s2}<-<<ppp>>;(=)n1 n2]]";
        String query20 = "[{\'Math\',avg [{x}|{x,y}<-<<math,salary>>]},{\'Comp\',avg [{x}|{x,y}<-<<comp,salary>>]}]";
        String query21 = "[{\'1\',2},{\'Math\',avg [{x}|{x,y}<-<<math,salary>>]}]";
        String query22 = "{\'Comp\',avg [s|{m,s}<-<<comp,salary>>]}";
        String query23 = "{\'Comp\',avg [s|{m,s}<-<<comp,salary>>]}";
        String query24 = "[x|x<-(D1++D2);y<-(D3--D4)]++[x|x<-(D1--D2);y<-(D3--D4)]";
        String query25 = "(e1++(D1++D2))--(e2--(D1++D2))";
        String query26 = "[{id,\'comp\'}|id<-<<comp>>]++[{id,\'math\'}|id<-<<math>>]";
        String query27 = "[{\'MA\',\'MAC01\',x}|{x}<-<<mac01>>]++[{\'MA\',\'MAC02\',x}|{x}<-<<mac02>>]++[{\'MA\',\'MAC03\',x}|{x}<-<<mac03>>]++[{\'MA\',\'MAC04\',x}|{x}<-<<mac04>>]++[{\'MA\',\'MAC05\',x}|{x}<-<<mac05>>]++[{\'MA\',\'MAC06\',x}|{x}<-<<mac06>>]";
        String query28 = "{1,2,3}";
        Cell theActuallCell=new ASG(query28).root();
        
        System.out.println(new StringBuffer("query=").append(query28).toString());
        ArrayList theDecomposedQuery = new ArrayList();
        QueryDecomposer qd=new QueryDecomposer();
        theDecomposedQuery = qd.queryDecomposer(query28);

        System.out.println("The List of Decomposed Queries:");
        for (int i = 0; i < theDecomposedQuery.size(); i++) {
            // Entry 0 prints as $Query<n>_0, which is the whole rewritten query.
            System.out.println(new StringBuffer("$Query").append(qd.overallIndexNum).append("_").append(i).append("=").append(ASG.fromASG((Cell)theDecomposedQuery.get(i))).toString());
        }
    }
}
