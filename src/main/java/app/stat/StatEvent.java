/*
 * Carries one stat event's type; setType returns this for chaining.
 */
package app.stat;

public class StatEvent {
    private String type;

    public StatEvent setType(String type) {
        this.type = type;
        return this;
    }

    public String getType() {
        return type;
    }
}
