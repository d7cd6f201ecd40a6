/*
 * Plain bean for one quiz question, built empty and filled through its setters so it can be mapped
 * by property name; every field is a String and stays null until set.
 */
package com.renralia.hrmwbkslite.model;

/**
 * One question of the "quiz" node; opC and opD stay empty for two-option questions.
 */
public class QuizModel {
    private String question;
    private String opA;
    private String opB;
    private String opC;
    private String opD;
    /**
     * Held as text like the options; nothing in this class checks that it matches one of opA to
     * opD.
     */
    private String ans;
    /**
     * Free text with no range or allowed values enforced here.
     */
    private String level;

    public QuizModel() {
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getOpA() {
        return opA;
    }

    public void setOpA(String opA) {
        this.opA = opA;
    }

    public String getOpB() {
        return opB;
    }

    public void setOpB(String opB) {
        this.opB = opB;
    }

    public String getOpC() {
        return opC;
    }

    public void setOpC(String opC) {
        this.opC = opC;
    }

    public String getOpD() {
        return opD;
    }

    public void setOpD(String opD) {
        this.opD = opD;
    }

    public String getAns() {
        return ans;
    }

    public void setAns(String ans) {
        this.ans = ans;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }
}
