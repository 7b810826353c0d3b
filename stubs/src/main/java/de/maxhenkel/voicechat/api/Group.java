// Stand-in for the voice chat API's group.
package de.maxhenkel.voicechat.api;

public interface Group {

    enum Type {
        NORMAL, OPEN, ISOLATED
    }
}
