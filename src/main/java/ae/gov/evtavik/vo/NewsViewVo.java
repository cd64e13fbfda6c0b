/*
 * Holds one news item as nine strings plus a list of language entries. SearchNewsHandler creates
 * one per NewsView element and fills each string from the child tag of the same name.
 */
package ae.gov.evtavik.vo;

import java.util.ArrayList;

public class NewsViewVo {

	String Title, Headline, Content, Source, NewsDate, AuthorName,
			AuthorComments, Summary, MainImage;
	/**
	 * Stays null until setLanguage is called; the constructor does not create it.
	 */
	ArrayList<UniqueNameLanguage> Language;

	/**
	 * All nine strings start empty, so a field whose tag is missing reads as "" instead of null.
	 */
	public NewsViewVo() {

		Title = "";
		Headline = "";
		Content = "";
		Source = "";
		NewsDate = "";
		AuthorName = "";
		AuthorComments = "";
		Summary = "";
		MainImage = "";
	}

	public String getMainImage() {
		return MainImage;
	}

	public void setMainImage(String mainImage) {
		MainImage = mainImage;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getHeadline() {
		return Headline;
	}

	public void setHeadline(String headline) {
		Headline = headline;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public String getSource() {
		return Source;
	}

	public void setSource(String source) {
		Source = source;
	}

	public String getNewsDate() {
		return NewsDate;
	}

	/**
	 * Kept as the raw tag text; nothing here parses or checks the date.
	 */
	public void setNewsDate(String newsDate) {
		NewsDate = newsDate;
	}

	public String getAuthorName() {
		return AuthorName;
	}

	public void setAuthorName(String authorName) {
		AuthorName = authorName;
	}

	public String getAuthorComments() {
		return AuthorComments;
	}

	public void setAuthorComments(String authorComments) {
		AuthorComments = authorComments;
	}

	public String getSummary() {
		return Summary;
	}

	public void setSummary(String summary) {
		Summary = summary;
	}

	public ArrayList<UniqueNameLanguage> getLanguage() {
		return Language;
	}

	/**
	 * Stores the given list itself, so later changes to that list show through getLanguage.
	 */
	public void setLanguage(ArrayList<UniqueNameLanguage> language) {
		Language = language;
	}

}
