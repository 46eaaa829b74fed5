/*
 * Holds one string, reachable through both the public field and getText.
 */
package watermark.crop.label;

public class TextHolder {


    public String text;
    public TextHolder(String text){
        this.text=text;
    }

    public String getText() {
        return text;
    }
}
