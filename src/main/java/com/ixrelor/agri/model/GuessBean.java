package com.ixrelor.agri.model;

/** A quiz result (id is the quiz id, bet result is the result), grouped by its class name. */
public class GuessBean {
	private int quizId;
	private int gold;
	private String date;
	private String className;
	private String result;
	private String title;

	public void setQuizId(int quizId) { this.quizId = quizId; }
	public void setGold(int gold) { this.gold = gold; }
	public String getDate() { return date; }
	public void setDate(String date) { this.date = date; }
	public void setClassName(String className) { this.className = className; }
	public String getResult() { return result; }
	public void setResult(String result) { this.result = result; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }

	public int getId() { return quizId; }
	public void setBetResult(String betResult) { this.result = betResult; }
	public String getGroupKey() { return className; }
}
