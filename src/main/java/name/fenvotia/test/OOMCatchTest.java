/*
 * Starts a thread that prints ten times at 100 ms gaps while the main thread tries ten 10 MiB
 * allocations a second apart, catching each failure so that both the loop and the thread keep
 * going.
 */
package name.fenvotia.test;

public class OOMCatchTest {
	public static void main(String[] args)throws Exception{
		int ten_mb = 10*1024*1024;
		int count = 10;
		Thread thread = new Thread(){
			@Override
			public void run(){
				int count = 10;
				while(count-- > 0){
					System.out.println("i'm running");
					try{
						Thread.sleep(100);
					}catch(Throwable e){
					}
				}
			}
		};
		
		thread.start();
		
		while(count-- > 0){
			try{
				byte[] bs = new byte[ten_mb];
			}catch(Throwable e){
				if(e.getClass().getName().equals("java.lang.OutOfMemoryError")){
					System.out.println("OOM");
				}
				e.printStackTrace();
			}finally{
				System.out.println("count down: "+count);
				Thread.sleep(1000);
			}
		}
	}
}
