/*
 * Round-trips one IQL expression through XML. The string is parsed into an ASG and wrapped as an
 * ASGQuery, and QEP serialises that into an XML tree, which is printed and then deserialised back
 * into an ASG. SUCCESS is printed only when the original ASG equals the rebuilt one. Only the
 * string assigned to iql is tested; the others are alternatives to swap in.
 */
package basic;

import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.ic.doc.automed.p2p.tree.Root;
import uk.ac.ic.doc.automed.p2p.tree.TreeNode;
import uk.ac.ic.doc.automed.qproc.ASGQuery;
import uk.ac.ic.doc.automed.util.Debugger;
import uk.ac.ic.doc.belvirix.p2p.protocol.QEP;

import utils.AutoMedUtils;

public class SerialiseASG {

    public static void main(String[] args) throws Exception {
        String str1 = "[{8 ,0 },{9 ,0 },{10 ,2 },{11 ,2 },{12 ,4 },{13 ,4 }]";
        String str2 = "[{x,y} | {r,x} <- <<sensor,damage>>; {r,y} <- <<sensor,time>>]";
        String str3 = "[{x} | {r,x} <- <<sensor,damage>>]";
        String str4 = "<<sensor,damage>>";
        String str5 = "[{8 ,0 },{9 ,0 }]";
        String str6 = "[{100,200}]";
        String str7 = "[{x} | {r,x} <- <<staff,name>>]";
        String str8 = "[{'Anna' ,'CS-BBK' },{'Boris' ,'CS-BBK' },{'Carl' ,'Computing-IC' },{'Dora' ,'Computing-IC' },{'Emil' ,'Computing-IC' },{'Fay' ,'Maths-IC' }]";

        Debugger.setSectionDebugLevel(new String[]{"-d", "20.10 8.10"});
        String iql = str8;
        ASG q = new ASG(iql);
        ASGQuery q1 = ASGQuery.newQueryInstance(q.root());
        AutoMedUtils.banner("Serialising IQL/ASG into XML: ");
        System.out.println("IQL:" + iql);
        System.out.println("ASG: ");
        q1.explore();
        // serialiseASG takes the ASGQuery wrapper, while deserialiseASG returns a plain ASG.
        Root xml = QEP.serialiseASG(q1);
        System.out.println("XML: " + xml.getXMLString());
        AutoMedUtils.banner("Derialising XML into IQL/ASG: ");
        ASG qr = QEP.deserialiseASG(xml);
        System.out.println("\nFinal ASG:");
        qr.explore();
        // That is why the comparison uses the parsed ASG q rather than q1.
        boolean equal = q.equals(qr);
        AutoMedUtils.banner(equal?"SUCCESS":"FAILED (original and deserialised objects don't match!");
    }


}
