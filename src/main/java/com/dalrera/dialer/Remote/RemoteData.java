/*
 * Offers two ways to reach a server. The static fetch and value are called synchronously
 * elsewhere. The task itself runs fetch on a background thread and delivers the result on the main
 * thread. execute must be given the URL as its second argument; the first is not read.
 * RemoteProperty pairs the caller's id with the parsed document, so one listener can tell several
 * requests apart.
 */
package com.dalrera.dialer.Remote;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Fetches a URL in the background and hands its parsed XML, under this task's id, to the
 * listener; the listener gets null when the request or the parse fails.
 */
public class RemoteData extends AsyncTask<String, Void, RemoteData.RemoteProperty> {
	public static final String RESULT_XML = "xml";

	public interface OnRemoteCompleated {
		void remoteCompleated(RemoteProperty remoteProperty);
	}

	private final int id;
	private final OnRemoteCompleated listener;

	public RemoteData(int id, OnRemoteCompleated listener) {
		this.id = id;
		this.listener = listener;
	}

	/** GETs the URL and parses its answer as XML; an HTTP error is an IOException. */
	public static Document fetch(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
			}
			InputStream in = connection.getInputStream();
			// Parsing happens before finally disconnects, so the whole stream is read while the
			// connection is still open.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		} finally {
			connection.disconnect();
		}
	}

	/** The text of the first element named tag under parent, or null when there is none. */
	public static String value(Element parent, String tag) {
		NodeList nodes = parent.getElementsByTagName(tag);
		return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
	}

	@Override
	protected RemoteProperty doInBackground(String... params) {
		try {
			// Any failure becomes a null result, so the listener must check for null before
			// reading the id.
			return new RemoteProperty(id, fetch(params[1]));
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(RemoteProperty result) {
		listener.remoteCompleated(result);
	}

	public static class RemoteProperty {
		private final int id;
		private final Document document;

		RemoteProperty(int id, Document document) {
			this.id = id;
			this.document = document;
		}

		public int getId() {
			return id;
		}

		public Document getDocument() {
			return document;
		}

		public String getValue(Element element, String tag) {
			return value(element, tag);
		}
	}
}
