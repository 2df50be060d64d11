/*
 * Holds one history record as a value object built through its nested Builder. Callers chain the
 * Builder's setter-style methods, each of which stores one value and returns the same Builder.
 * They then call build(), which passes the Builder to a private constructor that copies all seven
 * values. The outer class exposes only getters, so a built record keeps the values it was built
 * with.
 */
package com.alvodex.BW4002.bean;

public class HistoryData {

    /** 実施日時 */
    private long jisshiDay;

    /** 回数No */
    private int kosuNo;

    /** テストタイプ */
    private int testTyp;

    /** テストタイプ名 */
    private String testTypeNm;

    /** 設問数 */
    private int qCount;

    /** 正解数 */
    private int rightCount;

    /** 誤答数 */
    private int wrongCount;

    /**
     * Private, so build() is the only way to create an instance. Values are read from the builder
     * at that moment, so later builder calls leave this object unchanged.
     */
    private HistoryData(Builder builder) {
        jisshiDay = builder.jisshiDay;
        kosuNo = builder.kosuNo;
        testTyp = builder.testTyp;
        testTypeNm = builder.testTypeNm;
        qCount = builder.qCount;
        rightCount = builder.rightCount;
        wrongCount = builder.wrongCount;
    }

    public long getJisshiDay() {
        return jisshiDay;
    }

    public int getKosuNo() {
        return kosuNo;
    }

    public int getTestTyp() {
        return testTyp;
    }

    public String getTestTypeNm() {
        return testTypeNm;
    }

    public int getqCount() {
        return qCount;
    }

    public int getRightCount() {
        return rightCount;
    }

    public int getWrongCount() {
        return wrongCount;
    }

    /**
     * Fields left unset keep Java defaults: 0 for the numbers and null for testTypeNm. Nothing is
     * validated, and one Builder can build several records.
     */
    static public class Builder {
        private long jisshiDay;
        private int kosuNo;
        private int testTyp;
        private String testTypeNm;
        private int qCount;
        private int rightCount;
        private int wrongCount;

        public Builder jisshiDay(long jisshiDay) {
            this.jisshiDay = jisshiDay;
            return this;
        }

        public Builder kosuNo(int kosuNo) {
            this.kosuNo = kosuNo;
            return this;
        }

        public Builder testTyp(int testTyp) {
            this.testTyp = testTyp;
            return this;
        }

        public Builder testTypeNm(String testTypeNm) {
            this.testTypeNm = testTypeNm;
            return this;
        }

        public Builder qCount(int qCount) {
            this.qCount = qCount;
            return this;
        }

        public Builder rightCount(int rightCount) {
            this.rightCount = rightCount;
            return this;
        }

        public Builder wrongCount(int wrongCount) {
            this.wrongCount = wrongCount;
            return this;
        }

        public HistoryData build() {
            return new HistoryData(this);
        }
    }
}
