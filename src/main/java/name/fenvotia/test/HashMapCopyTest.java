/*
 * Copies a HashMap's key set, calls retainAll on the set itself, then compares the copy with the
 * set.
 */
package name.fenvotia.test;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * 测试retainAll会不会影响原来的内容
 *
 */
public class HashMapCopyTest {
	public static void main(String[] args){
		HashMap<Integer,Integer> map = new HashMap<Integer,Integer>();
		map.put(1, 1);
		map.put(2, 3);
		
		HashMap<Integer,Integer> map2 = new HashMap<Integer,Integer>();
		map2.put(1, 1);
		
		Set<Integer> skey = map.keySet();
		{
			Set<Integer> temp = new HashSet<Integer>();
			System.out.println("here");
			for(Integer i : skey){
				temp.add(new Integer(i));
			}
			// keySet is a live view, so this drops key 2 from map itself; the program prints
			// false, 1 and 2.
			skey.retainAll(map2.keySet());
			
			boolean result = temp.equals(skey);
			System.out.println(result);
			System.out.println(skey.size());
			System.out.println(temp.size());
		}
		
		
	}
}
