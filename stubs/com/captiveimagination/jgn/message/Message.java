// Stand-in for the JGN class com.captiveimagination.jgn.message.Message, written for this project.
package com.captiveimagination.jgn.message;

import java.io.Serializable;

/** Base type of network messages (the project's message classes extend it). */
public abstract class Message implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;
}
