/*
 * Builds an HTML document in a string buffer through chained calls, then saves it to a file that
 * is shared or opened through an Intent. Boolean flags and headingLevel record which elements are
 * open. Open methods therefore emit a tag only once and open their parents implicitly: a cell
 * opens html, body, table and row. Close methods first close the nested elements. The usual order
 * is appendResString, openHtmlLocalized and openHead, then setTitle and appendResTitle while the
 * head is open, then openBody and content. buildUri closes the remaining elements before writing,
 * and shareHtml and viewHtml build on it.
 */
package app.pantry;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import de.ixledex.Vorrat.ToastHelper;

public class HtmlBuilder {
	private StringBuilder buffer = new StringBuilder(2000);
	
	private boolean htmlOpen = false;
	private boolean headOpen = false;
	private boolean centerOpen;
	private boolean bodyOpen = false;
	private boolean divOpen = false;
	private boolean tableOpen = false;
	private boolean rowOpen = false;
	private boolean cellOpen = false;
	private boolean headerCellOpen = false;
	private boolean listOpen = false;
	private boolean italicOpen = false;
	private boolean boldOpen = false;
	/**
	 * Level of the open heading, 0 when none; closeHeading uses it to write the matching end tag.
	 */
	private int headingLevel = 0;
	
	/**
	 * Inside a cell a tab ends it and opens the next cell of the same kind; the &nbsp; keeps that
	 * new cell from being empty. Elsewhere it stays a tab character.
	 */
	private void appendTab() {
		if (headerCellOpen) buffer.append("</th><th>&nbsp;");
		else if (cellOpen) buffer.append("</td><td>&nbsp;");
		else buffer.append('\t');
	}
	/**
	 * Writes the diaeresis entity for the given letter, e.g. 'o' → "&ouml;"; the letter is not
	 * checked.
	 */
	private HtmlBuilder appendUmlaut(Character c) {
		buffer.append('&').append(c).append("uml;");
		return this;
	}
	/**
	 * Writes a named entity, e.g. "lt" → "&lt;"; the name is not checked.
	 */
	private HtmlBuilder appendEntity(String x) {
		buffer.append('&').append(x).append(';');
		return this;
	}
	/**
	 * Every call begins a new row: it opens the table if needed and ends the current cell and row.
	 * openCell therefore always starts a row, and further cells in that row come from
	 * nextCellAttrs.
	 */
	private void startRow() {
		openTable();
		closeCellAndRow();
		buffer.append("\n<tr>");
		rowOpen = true;
	}
	/**
	 * Inside a table, <br /> is written only within a cell and a plain newline between cells;
	 * elsewhere in the body it is <br />, and before the body a plain newline.
	 */
	private void appendNewline() {
		if (tableOpen) {
			if (cellOpen || headerCellOpen) buffer.append("<br />\n");
			else buffer.append("\n");
		} else if (bodyOpen) buffer.append("<br />\n");
		else buffer.append('\n');
	}
	/**
	 * Bolds the first pos characters and writes the rest plainly, both escaped by appendText; pos
	 * must lie between 0 and the length of name, or substring throws.
	 */
	private HtmlBuilder boldPrefix(String name, int pos) {
		appendRaw("<b>");
			appendText(name.substring(0, pos));
		appendRaw("</b>");
		appendText(name.substring(pos,name.length()));
		return this;
	}
	
	public HtmlBuilder openHtml() {
		if (!htmlOpen) {
			buffer.append("\n<html xmlns=\"http://www.w3.org/1999/xhtml\">");
			headOpen = false;
			htmlOpen = true;
		}
		return this;
	}
	public HtmlBuilder openHtmlLocalized(Context c) {
		if (!htmlOpen) {
			buffer.append(c.getString(StringRes.htmlOpenTag));
			headOpen = false;
			htmlOpen = true;
		}
		return this;
	}
	public HtmlBuilder openTable() {
		openBody();
		closeHeading();
		if (!tableOpen) { buffer.append("\n<table>"); tableOpen = true; }
		return this;
	}
	/**
	 * attrs is written unescaped, and only when the table is newly opened; an already open table
	 * keeps its attributes.
	 */
	public HtmlBuilder openTableWithAttrs(String attrs) {
		openBody();
		closeHeading();
		if (!tableOpen) { buffer.append("\n<table ").append(attrs).append('>'); tableOpen = true; }
		return this;
	}
	public HtmlBuilder openCell(String attrs) {
		startRow();
		buffer.append("<td ").append(attrs).append(">");
		cellOpen = true;
		return this;
	}
	/**
	 * The <p> is tracked by no flag, so no later call closes it.
	 */
	public HtmlBuilder openParagraph() {
		openBody();
		closeTable();
		closeHeading();
		buffer.append("\n<p>");
		return this;
	}
	/**
	 * Does nothing unless a cell is open. The &nbsp; goes into the cell being ended, so it is
	 * never empty; attrs is written unescaped.
	 */
	public HtmlBuilder nextCellAttrs(String attrs) {
		if (headerCellOpen) buffer.append("&nbsp;</th><th ");
		else if (cellOpen) buffer.append("&nbsp;</td><td ");
		else return this;
		buffer.append(attrs);
		buffer.append(">");
		return this;
	}
	/**
	 * Closes all open elements first, so the file holds a complete document, and appends made
	 * afterwards land after </html>. The file is named baseName plus ".html"; both callers treat a
	 * null result as failure and show a toast.
	 */
	public Uri buildUri(Context context, String baseName) {
		closeHtml();
		return ShareFiles.fileUriOrFallback(context, baseName + ".html", buffer);
	}
    /**
     * Quote some text, escaping certain characters for HTML:
     * <br>tab or "\t" → next cell inside a table, else a tab
     * <br>newline or "\n" → line break
     * <br>&lt; → "&lt;"
     * <br>&gt; → "&gt;"
     * <br>& → "&amp;"
     * <br>" → "&quot;"
     * <br>"\\", "\'", "\"" → '\', ''', '"'
     * <br>'ä' → "&auml;"
     * <br>'Ä' → "&Auml;"
     * <br>'ö' → "&ouml;"
     * <br>'Ö' → "&Ouml;"
     * <br>'ü' → "&uuml;"
     * <br>'Ü' → "&Uuml;"
     * <br>'ß' → "&szlig;"
     */
	public HtmlBuilder appendEscaped (String text) {
	    char c;
	    int strlen = text.length();
	
	    for (int i = 0; i < strlen; i++) {
	        c=text.charAt(i);
	        switch (c) {
	        	case '\t': appendTab(); break;
		        case '<': appendEntity("lt"); break;
		        case '>': appendEntity("gt"); break;
		        case '&': appendEntity("amp"); break;
		        case '"': appendEntity("quot"); break;
		        case '\\':
		        	//interpret "\t" as tab characters, "\n" as newlines, and "\\" as literal backslash
		        	//similarly, interpret quoting using single quotes like "\'", and double quotes like "\"" 
		        	if (++i >= strlen) buffer.append(c);
		        	else switch (text.charAt(i)) {
		        	case 't': appendTab(); break;
		        	case 'n': appendNewline(); break;
		        	case '\'': buffer.append('\''); break;
		        	case '"': buffer.append('"'); break;
		        	case '\\': buffer.append('\\'); break;
		        	// Unknown escapes keep both characters, e.g. "\x" stays "\x"; a trailing lone
		        	// backslash is written as is.
		        	default: buffer.append(c).append(text.charAt(i));
		        	}
		        	break;
		        case '\n': appendNewline(); break;
		        case 'ä': appendUmlaut('a'); break;
		        case 'Ä': appendUmlaut('A'); break;
		        case 'ü': appendUmlaut('u'); break;
		        case 'Ü': appendUmlaut('U'); break;
		        case 'ö': appendUmlaut('o'); break;
		        case 'Ö': appendUmlaut('O'); break;
		        // ß has no letter-plus-uml form, so it uses the named entity.
		        case 'ß': appendEntity("szlig"); break;
		        default: buffer.append(c);
	        }
	    }
	    return this;
	}
	/**
	 * Bolds the text before the second space or the first comma, whichever comes first, e.g.
	 * "Milk, fresh" → "<b>Milk</b>, fresh"; with neither present, the whole text is bold.
	 */
	public HtmlBuilder appendBoldHeading(String text) {
	    char c;
	    int strlen = text.length();
		int nSpaces = 0;
	    int i = 0;
	    for (; i < strlen; i++) {
	        c=text.charAt(i);
	        if (c == ' ') {
	        	if (nSpaces > 0) return boldPrefix(text, i);
	        	buffer.append(' ');
	        	nSpaces++;
	        } else if (c == ',') return boldPrefix(text, i);
	    }
	    return appendRaw("<b>")
	    	.appendText(text)
	    	.appendRaw("</b>");
	}
    /**
     * Quote some text, escaping certain otherwise illegal characters:
     * <br>'<' → "&lt;"
     * <br>'>' → "&gt;"
     * <br>'&' → "&amp;"
     */
	public HtmlBuilder appendText(String text) {
		// Quotes pass through unchanged, so this suits element content but not attribute values.
		for (int i = 0, len = text.length(); i < len; i++) {
			char c = text.charAt(i);
			switch (c) {
			case '<': appendEntity("lt"); break;
			case '>': appendEntity("gt"); break;
			case '&': appendEntity("amp"); break;
			default: buffer.append(c);
			}
		}
		return this;
	}
	public HtmlBuilder appendRaw (String raw) {
	    buffer.append(raw);
	    return this;
	}
	public void shareHtml(Context context, String baseName, String title) {
		Uri imageUri = buildUri(context, baseName);
		if (imageUri == null) {
			ToastHelper.showTextRes(context, StringRes.shareFailed);
			return;
		}
		// The file is attached as EXTRA_STREAM, and FLAG_GRANT_READ_URI_PERMISSION lets the chosen
		// app read it; if starting the chooser throws ActivityNotFoundException, a toast is shown
		// instead.
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/html");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(StringRes.shareSubject, title));
		shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(StringRes.shareText, baseName));
		shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
		shareIntent.addFlags (Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			context.startActivity(Intent.createChooser(shareIntent, context.getString(StringRes.shareChooserTitle)));
		} catch (ActivityNotFoundException e) {
			ToastHelper.showTextRes(context, StringRes.noAppFound);
		}
	}

	/**
	 * Closes table, heading, div and center first, so they end before </body>.
	 */
	public HtmlBuilder closeBody() {
		if (bodyOpen) {
			closeTable();
			closeHeading();
			closeDiv();
			closeCenter();
			buffer.append("\n</body>");
			bodyOpen = false;
		}
		return this;
	}
	public HtmlBuilder closeCenter() {
		if (centerOpen) {
			buffer.append("\n</center>");
			centerOpen = false;
		}
		return this;
	}
	public HtmlBuilder closeDiv() {
		if (divOpen) {
			buffer.append("\n</div>");
			divOpen = false;
		}
		return this;
	}
	public HtmlBuilder closeHead() {
		if (headOpen) {
			buffer.append("\n</head>");
			headOpen = false;
		}
		return this;
	}
	public HtmlBuilder closeHeading() {
		if (headingLevel > 0) {
			buffer.append("</h");
			buffer.append(headingLevel);
			buffer.append(">\n");
			headingLevel = 0;
		}
		return this;
	}
	public HtmlBuilder closeHtml() {
		if (htmlOpen) {
			closeBody();
			buffer.append("\n</html>");
			htmlOpen = false;
		}
		return this;
	}
	/**
	 * Ends the open cell and row first, so </table> follows complete rows.
	 */
	public HtmlBuilder closeTable() {
		if (tableOpen) {
			closeCellAndRow();
			buffer.append("\n</table>");
			tableOpen = false;
		}
		return this;
	}
	/**
	 * Acts only inside a table: ends the open data or header cell, then the row, and leaves the
	 * table open for startRow.
	 */
	public HtmlBuilder closeCellAndRow() {
		if (tableOpen) {
			if (cellOpen) {
				buffer.append("</td>");
				cellOpen = false;
			} else if (headerCellOpen) {
				buffer.append("</th>");
				headerCellOpen = false;
			}
			if (rowOpen) {
				buffer.append("</tr>");
				rowOpen = false;
			}
		}
		return this;
	}
    public HtmlBuilder appendResString (Context c) {
		buffer.append(c.getString(StringRes.htmlPrologue));
		return this;
    }
    public HtmlBuilder appendResTitle (Context c) {
		buffer.append(c.getString(StringRes.htmlHeadExtra));
		return this;
    }
	/**
	 * Call while the head is open, since it writes wherever the buffer stands; String.valueOf
	 * turns a null title into "null".
	 */
	public HtmlBuilder setTitle (String title) {
		buffer.append("\n<title>");
		appendText(String.valueOf(title));
		buffer.append("</title>");
		return this;
	}
	@Override
	public String toString() {
		return buffer.toString();
	}
	public void viewHtml(Context context, String filename) {
		Uri uri = buildUri(context, filename);
		if (uri == null) {
			ToastHelper.showTextRes(context, StringRes.viewFailed);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.addFlags (Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// Without an app that can view the URI, nothing is started and no message is shown.
		if (intent.resolveActivity(context.getPackageManager()) != null) {
			context.startActivity(intent);
		}
	}

	/**
	 * Opening the body ends the head, so setTitle and appendResTitle must come before it.
	 */
	public HtmlBuilder openBody() {
		openHtml();
		closeHead();
		if (!bodyOpen) {
			buffer.append("\n<body>");
			bodyOpen = true;
		}
		return this;
	}
	public HtmlBuilder openCenter() {
		if (!centerOpen) {
			buffer.append("\n<center>");
			centerOpen = true;
		}
		return this;
	}
	public HtmlBuilder openHead(Context context) {
		openHtml();
		if (!headOpen) {
			buffer.append(context.getString(StringRes.htmlHead));
			headOpen = true;
		}
		return this;
	}
	/**
	 * Ends an open table but not a previous heading; the heading stays open until a table, a
	 * paragraph or closeBody ends it.
	 */
	public HtmlBuilder openHeading(int level) {
		openBody();
		closeTable();
		buffer.append("\n<h");
		buffer.append(level);
		buffer.append('>');
		headingLevel = level;
		return this;
	}
}
