/*
 * Transliterates Latin-typed Georgian text into Georgian script. check_this first swaps whole
 * known words and common word endings, then passes the result to check_letters, which maps
 * two-letter groups before single letters. Each step is a case-sensitive String.replace over the
 * whole line, so a pattern also matches inside longer words. Georgian letters produced earlier are
 * never touched again, because no later pattern contains them.
 */
package com.syvavia.ykemer.smsqartuladmessenger;

public class Words {

    /**
     * Worked example: "Gadaixdit." has no whole-word match, so only "it." becomes "ით.".
     * check_letters then maps the remaining letters, giving "გადაიხდით.".
     */
    public static String check_this(String line){
        // Each longer form comes before the shorter one inside it, which would otherwise take its
        // prefix first.
        line = line.replace("MAGTICOMIS", "მაგთიკომის");
        line = line.replace("MAGTICOM", "მაგთიკომი");
        line = line.replace("MAGTISAT", "მაგთისათ");
        line = line.replace("MAGTIS", "მაგთის");
        line = line.replace("Magticom", "მაგთიკომ");
        line = line.replace("MagtiCom", "მაგთიკომ");
        line = line.replace("MagtiSat", "მაგთისათ");
        line = line.replace("Magti", "მაგთი");
        line = line.replace("MAGTI", "მაგთი");

        // Lowercase, title-case and uppercase spellings each need their own entry because replace
        // is case-sensitive.
        line = line.replace("CHARTVA", "ჩართვა");
        line = line.replace("Chartva", "ჩართვა");
        line = line.replace("chartva", "ჩართვა");
        line = line.replace("DGE", "დღე");
        line = line.replace("Dge", "დღე");
        line = line.replace("dge", "დღე");
        line = line.replace("DGIT", "დღით");
        line = line.replace("Dgit", "დღით");
        line = line.replace("dgit", "დღით");
        // "ert" and "Ert" are replaced wherever they occur, not only as a separate word.
        line = line.replace("ert", "ერთ");
        line = line.replace("Ert", "ერთ");
        line = line.replace("tvali", "თვალი");
        line = line.replace("Tvali", "თვალი");
        line = line.replace("INTERNET", "ინტერნეტ");
        line = line.replace("itsureba", "იწურება");
        line = line.replace("Itsureba", "იწურება");
        line = line.replace("ITSUREBA", "იწურება");
        line = line.replace("kovel", "ყოველ");
        line = line.replace("Kovel", "ყოველ");
        line = line.replace("Pasi", "ფასი");
        line = line.replace("Pasebi", "ფასები");
        line = line.replace("pasi", "ფასი");
        line = line.replace("pasebi", "ფასები");
        line = line.replace("tseli", "წელი");
        line = line.replace("tslis", "წლის");
        line = line.replace("tsuti", "წუთი");
        line = line.replace("tsutobrivi", "წუთოვრივი");
        line = line.replace("tqven", "თქვენ");
        line = line.replace("Tqven", "თქვენ");
        line = line.replace("Txov", "თხოვ");
        line = line.replace("txov", "თხოვ");
        line = line.replace("Upaso", "უფასო");
        line = line.replace("upaso", "უფასო");
        line = line.replace("UPASO", "უფასო");

        // check_letters maps lowercase t to ტ, so these endings give თ only where the t ends a
        // word before a space or one of . , :. A word ending the line is not matched here and
        // keeps ტ; for example, a final "it" becomes "იტ".
        line = line.replace("et ", "ეთ ");
        line = line.replace("it ", "ით ");
        line = line.replace("at ", "ათ ");
        line = line.replace("ot ", "ოთ ");
        line = line.replace("ebt ", "ებთ ");
        line = line.replace("tvis ", "თვის ");

        line = line.replace("et.", "ეთ.");
        line = line.replace("it.", "ით.");
        line = line.replace("at.", "ათ.");
        line = line.replace("ot.", "ოთ.");
        line = line.replace("ebt.", "ებთ.");
        line = line.replace("tvis.", "თვის.");
        line = line.replace("et,", "ეთ,");
        line = line.replace("it,", "ით,");
        line = line.replace("at,", "ათ,");
        line = line.replace("ot,", "ოთ,");
        line = line.replace("ebt,", "ებთ,");
        line = line.replace("tvis,", "თვის,");
        line = line.replace("et:", "ეთ:");
        line = line.replace("it:", "ით:");
        line = line.replace("at:", "ათ:");
        line = line.replace("ot:", "ოთ:");
        line = line.replace("ebt:", "ებთ:");
        line = line.replace("tvis:", "თვის:");

        return check_letters(line);
    }

    /**
     * Can also be called on its own. Digraphs run first so that "shen" becomes "შენ"; mapping s
     * and h singly would give "სჰენ".
     */
    public static String check_letters(String line){
        //two letters
        line = line.replace("CH", "ჩ");
        line = line.replace("Ch", "ჩ");
        line = line.replace("ch", "ჩ");
        line = line.replace("SH", "შ");
        line = line.replace("Sh", "შ");
        line = line.replace("sh", "შ");
        line = line.replace("ZH", "ჟ");
        line = line.replace("Zh", "ჟ");
        line = line.replace("zh", "ჟ");
        line = line.replace("TS", "ც");
        line = line.replace("Ts", "ც");
        line = line.replace("ts", "ც");
        line = line.replace("KH", "ხ");
        line = line.replace("Kh", "ხ");
        line = line.replace("kh", "ხ");
        line = line.replace("GH", "ღ");
        line = line.replace("Gh", "ღ");
        line = line.replace("gh", "ღ");
        line = line.replace("DZ", "ძ");
        line = line.replace("Dz", "ძ");
        line = line.replace("dz", "ძ");
        //one letters
        line = line.replace('q', 'ქ');
        line = line.replace('Q', 'ქ');
        line = line.replace('w', 'წ');
        line = line.replace('W', 'ჭ');
        line = line.replace('e', 'ე');
        line = line.replace('E', 'ე');
        line = line.replace('r', 'რ');
        line = line.replace('R', 'ღ');
        line = line.replace('t', 'ტ');
        line = line.replace('T', 'თ');
        line = line.replace('y', 'ყ');
        line = line.replace('Y', 'ყ');
        line = line.replace('u', 'უ');
        line = line.replace('U', 'უ');
        line = line.replace('i', 'ი');
        line = line.replace('I', 'ი');
        line = line.replace('o', 'ო');
        line = line.replace('O', 'ო');
        line = line.replace('p', 'პ');
        line = line.replace('P', 'პ');
        line = line.replace('a', 'ა');
        line = line.replace('A', 'ა');
        line = line.replace('s', 'ს');
        // 'S' maps to შ, the same letter as "sh", so a capital S never produces ს.
        line = line.replace('S', 'შ');
        line = line.replace('d', 'დ');
        line = line.replace('D', 'დ');
        line = line.replace('f', 'ფ');
        line = line.replace('F', 'ფ');
        line = line.replace('g', 'გ');
        line = line.replace('G', 'გ');
        line = line.replace('h', 'ჰ');
        line = line.replace('H', 'ჰ');
        line = line.replace('j', 'ჯ');
        line = line.replace('J', 'ჟ');
        line = line.replace('k', 'კ');
        line = line.replace('K', 'კ');
        line = line.replace('l', 'ლ');
        line = line.replace('L', 'ლ');
        line = line.replace('z', 'ზ');
        line = line.replace('Z', 'ძ');
        line = line.replace('x', 'ხ');
        line = line.replace('X', 'ხ');
        line = line.replace('c', 'ც');
        line = line.replace('C', 'ჩ');
        line = line.replace('v', 'ვ');
        line = line.replace('V', 'ვ');
        line = line.replace('b', 'ბ');
        line = line.replace('B', 'ბ');
        line = line.replace('n', 'ნ');
        line = line.replace('N', 'ნ');
        line = line.replace('m', 'მ');
        line = line.replace('M', 'მ');
        line = line.replace('k', 'კ');
        line = line.replace('K', 'კ');
        line = line.replace('l', 'ლ');
        line = line.replace('l', 'L');

        // All 26 Latin letters in both cases are covered above; digits, punctuation and any other
        // characters pass through unchanged.
        return line;
    }
}
