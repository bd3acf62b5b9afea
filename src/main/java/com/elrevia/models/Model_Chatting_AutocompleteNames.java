package com.elrevia.models;

/**
 * A chat contact for the inbox's recipient spinner: the shown name and the receiver's id.
 */
public class Model_Chatting_AutocompleteNames {
    private String name,receiverId;

    public Model_Chatting_AutocompleteNames(String name, String receiverId) {
        this.name = name;
        this.receiverId = receiverId;
    }

    public String getName() {
        return name;
    }

    public String getReceiverId() {
        return receiverId;
    }

    /**
     * This is the label a spinner adapter displays; the inbox matches it against getName().
     */
    @Override
    public String toString() {
        return name;
    }
}
