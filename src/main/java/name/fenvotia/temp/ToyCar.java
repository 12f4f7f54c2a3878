/*
 * Gives Car a run that prints a fixed label; main passes a new instance to a DynamicOracleProxy's
 * bind, casts the result back to Car and calls run on it.
 */
package name.fenvotia.temp;

import name.fenvotia.agent.DynamicOracleProxy;

public class ToyCar implements Car{
    @Override
    public void run() {
        System.out.println("Toy Car");
    }
    public static void main(String args[]){
        DynamicOracleProxy proxy = new DynamicOracleProxy();
        Car car = (Car) proxy.bind(new ToyCar());
        car.run();
    }
}
