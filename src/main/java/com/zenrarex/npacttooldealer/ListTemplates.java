/*
 * Mutable record of four strings, set together through the constructor in declaration order and
 * later read or replaced one at a time through matching getters and setters, with no checks on any
 * value.
 */
package com.zenrarex.npacttooldealer;

public class ListTemplates {
	
	String BlogName,BlogLink,TemplateName,GenFile;

	public ListTemplates(String BlogName,String BlogLink,String TemplateName,String GenFile) {
		this.BlogName = BlogName;
		this.BlogLink = BlogLink;
		this.TemplateName = TemplateName;
		this.GenFile = GenFile;
	}

	public String getBlogName() {
		return BlogName;
	}

	public void setBlogName(String blogName) {
		BlogName = blogName;
	}

	public String getBlogLink() {
		return BlogLink;
	}

	public void setBlogLink(String blogLink) {
		BlogLink = blogLink;
	}

	public String getTemplateName() {
		return TemplateName;
	}

	public void setTemplateName(String templateName) {
		TemplateName = templateName;
	}

	public String getGenFile() {
		return GenFile;
	}

	public void setGenFile(String genFile) {
		GenFile = genFile;
	}
}
