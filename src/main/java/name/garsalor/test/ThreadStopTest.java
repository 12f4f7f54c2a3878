package name.garsalor.test;

/**
 * 演示通过volatile标志位终止线程的示例
 */
public class ThreadStopTest extends Thread {
    public volatile boolean exit = false;

    @Override
    public void run() {
        // exit is read before each one-second sleep, so setting it stops the thread within a
        // second.
        while (!exit){
			try {
				sleep(1000);
				System.out.println("hhhh");
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
    }

    public static void main(String[] args) throws Exception {
        ThreadStopTest thread = new ThreadStopTest();
        thread.start();
        sleep(5000); // 主线程延迟5秒
        thread.exit = true;          // 终止线程thread
        thread.join();
        System.out.println("线程退出!");
    }
}
