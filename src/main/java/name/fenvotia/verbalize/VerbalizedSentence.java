/*
 * Turns one subject, predicate and object triple of URIs into an English sentence. Labels for the
 * three URIs come from DBAgent and fall back to the URI's last path segment. The predicate's
 * single super property, if there is one, picks a phrase template; otherwise the predicate URI
 * itself is matched against the same template keywords.
 */
package name.fenvotia.verbalize;

import java.util.List;

import name.fenvotia.db.DBAgent;

public class VerbalizedSentence {
	//将URI替换为简要的Label
	private String replaceLabel(String uri){
		int flag = uri.lastIndexOf("/");
		return uri.substring(flag + 1, uri.length() - 1);
	}
	
	/**
	 * 由主语、谓语、宾语的URI生成一个自然语言句子
	 * @param subjectUri
	 * @param predicateUri
	 * @param objectUri
	 * @return 生成的句子
	 */
	public String generateSentence(String subjectUri, String predicateUri, String objectUri){
		String sentence = "";
		String subject = "";
		String predicate = "";
		String object = "";
		DBAgent dbAgent = DBAgent.getInstance();

		subject = dbAgent.getEntityInfo(subjectUri).getLabel();
		object = dbAgent.getEntityInfo(objectUri).getLabel();
		String preLabel = dbAgent.getEntityInfo(predicateUri).getLabel();
		// getLabel() may return null, so each missing label is replaced by the URI's last segment.
		subject = subject == null ? replaceLabel(subjectUri) : subject;
		object = object == null ? replaceLabel(objectUri) : object;
		preLabel = preLabel == null ? replaceLabel(predicateUri) : preLabel;
		String superProperty;
//前面都是尽量获得label,以下根据predicate的superProperty进行分析

		List<String> superPropertyList = dbAgent.getSuperProperty(predicateUri);
		// Only a list with exactly one entry is used; an empty or multi-entry list falls back to
		// matching on the predicate URI itself.
		if (superPropertyList.size() == 1){
			superProperty = superPropertyList.get(0);
		}else{
			superProperty = predicateUri;
		}
		//特定谓词
		if (superProperty.indexOf("coparticipatesWith") != -1){
			predicate = "is " + preLabel + " of ";
		}else if	(superProperty.indexOf("sameSettingAs") != -1){
			predicate = "is the " + preLabel + " of ";
		}else if	(superProperty.indexOf("hasLocation") != -1){
			predicate = "is in ";
		}else if	(superProperty.indexOf("hasParticipant") != -1){
			predicate = "has "+ preLabel + " ";
		}else if	(superProperty.indexOf("isParticipantIn") != -1){
			predicate = "is participant in ";
		}else if	(superProperty.indexOf("isPartOf") != -1){
			predicate = "is part of ";
		}else if	(superProperty.indexOf("isClassifiedBy") != -1){
			predicate = "is ";
		}else if	(superProperty.indexOf("hasCommonBoundary") != -1){
			predicate = "has common " + preLabel + " with ";
		}else if	(superProperty.indexOf("isMemberOf") != -1){
			predicate = "is member of ";
		}else if	(superProperty.indexOf("hasPart") != -1){
			sentence = subject + " has " + object + " as a part ";
		}else if	(superProperty.indexOf("isLocationOf") != -1){
			predicate = "is the " + preLabel + " of ";
		}else if	(superProperty.indexOf("isSettingFor") != -1){
			predicate = "is setting for " + preLabel + " ";
		}else if	(superProperty.indexOf("hasMember") != -1){
			predicate = "has " + preLabel + " ";
		}else if	(superProperty.indexOf("hasQuality") != -1){
			predicate = "has " + preLabel + " ";
		}else if	(superProperty.indexOf("isDescribedBy") != -1){
			sentence =	"The " + preLabel + " of " + subject + " is " + object;
		}else if	(superProperty.indexOf("closeTo") != -1){
			predicate = "is in the " + preLabel + " of ";
		}else if	(superProperty.indexOf("nearTo") != -1){
			predicate = "is near to the " + preLabel + " ";
		}else if	(superProperty.indexOf("specializes") != -1){
			sentence = "The " + preLabel + " of " + subject + " is " + object;
		}else if	(superProperty.indexOf("hasComponent") != -1){
			predicate = "has " + preLabel + " ";
		}else if	(superProperty.indexOf("hasSetting") != -1){
			sentence = "The " + preLabel + " of " + subject + " is " + object;
		}else{
			sentence = "The " + preLabel + " of " + subject + " is " + object;
		}
		
		// sentence still holds the "" literal from its declaration only when a predicate-phrase
		// branch ran, so the == check then joins subject, predicate and object; for example Paris,
		// hasLocation, France gives "Paris is in France".
		sentence = sentence == "" ? (subject + " " + predicate + object) : sentence;
		return sentence ;
	}
	
}
