/*
 * Builds a parent/child tree of ontology classes from a delimited triple file, then reports class
 * URIs that have no matching label. Nodes live in a fixed-size array whose slot 0 holds the root;
 * Construct passes each line to constructByTriple, which finds both endpoints with getNodeByUri,
 * appends any new ones and links them. main builds the tree, loads a label list and prints URIs
 * whose extracted label is missing from it.
 */
package name.garsalor.select;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ClassHierarchy {
	public Node root;
	/**
	 * Capacity of allNodes; a distinct URI beyond it makes constructByTriple throw
	 * ArrayIndexOutOfBoundsException.
	 */
	int maxNum = 761;
	public Node[] allNodes;	
	int size = 0;

	public ClassHierarchy() {
		allNodes = new Node[maxNum];
		root = new Node("<http://www.w3.org/2002/07/owl#Thing>");
		allNodes[0] = root;
		size = 1;
	}

	public void Construct() throws IOException {
		File file = new File(
				"E:\\semantic_web\\web browsing\\DBpedia-class-distance-computation\\data201610.txt");
		BufferedReader reader = null;

		try {
			reader = new BufferedReader(new FileReader(file));
			String tempString = null;
			while ((tempString = reader.readLine()) != null) {
				// The third field is the parent and the first is the child; a line with fewer than
				// three fields throws.
				String[] triple = tempString.split("____");
				constructByTriple(triple[2], triple[0]);
			}
			reader.close();

		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e1) {
				}
			}
		}
	}

	public void constructByTriple(String parentUri, String childUri) {
		Node parentNode = getNodeByUri(parentUri);
		if (parentNode == null) {
			parentNode = new Node(parentUri);
			allNodes[size++] = parentNode;
		}
		Node childNode = getNodeByUri(childUri);
		if (childNode == null) {
			childNode = new Node(childUri);
			allNodes[size++] = childNode;
		}
		// A repeated triple appends the same child again, and the last triple naming a child sets
		// its parent.
		parentNode.children.add(childNode);
		childNode.parent = parentNode;
	}

	public Node getNodeByUri(String uri) {
		// Scans every slot up to capacity and skips empty ones, so each lookup costs time linear
		// in capacity.
		for (int i = 0; i < maxNum; i++) {
			if (allNodes[i] != null && allNodes[i].uri.equals(uri)) {
				return allNodes[i];
			}
		}
		return null;
	}

	public static void main(String[] args) throws IOException {
		ClassHierarchy hierarchy = new ClassHierarchy();
		hierarchy.Construct();
		List<String> labels = new ArrayList<String>();
		File file = new File(
				"E:\\semantic_web\\web browsing\\DBpedia-class-distance-computation\\new_hierarchy201610.txt");
		BufferedReader labelReader = null;
		labelReader = new BufferedReader(new FileReader(file));
		String tempString = null;
		while ((tempString = labelReader.readLine()) != null) {
			labels.add(tempString);
		}
		labelReader.close();
		for (Node node : hierarchy.allNodes) {
			if (node == null)
				continue;
			String uri = node.uri;
			int index = uri.indexOf("ontology");
			if (index != -1) {
				// Skips "ontology" plus one more character and drops the trailing '>', so a URI
				// ending "ontology/Person>" yields "Person".
				String label = uri.substring(index + 9, uri.length() - 1);
				if (!labels.contains(label)) {
					System.out.println(uri);
				}
			}
		}
	}
}
