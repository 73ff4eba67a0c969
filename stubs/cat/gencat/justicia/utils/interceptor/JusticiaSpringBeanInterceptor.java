// Stand-in for the Justícia utilities' JusticiaSpringBeanInterceptor: fills an EJB's @Autowired fields from applicationContext.xml.
package cat.gencat.justicia.utils.interceptor;

import javax.annotation.PostConstruct;
import javax.interceptor.InvocationContext;

import org.springframework.beans.factory.annotation.AutowiredAnnotationBeanPostProcessor;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class JusticiaSpringBeanInterceptor {

	private static ClassPathXmlApplicationContext context;

	@PostConstruct
	public void injectar(InvocationContext invocationContext) throws Exception {
		AutowiredAnnotationBeanPostProcessor processor = new AutowiredAnnotationBeanPostProcessor();
		processor.setBeanFactory(getContext().getAutowireCapableBeanFactory());
		processor.processInjection(invocationContext.getTarget());
		invocationContext.proceed();
	}

	private static synchronized ClassPathXmlApplicationContext getContext() {
		if (context == null) {
			context = new ClassPathXmlApplicationContext("applicationContext.xml");
		}
		return context;
	}
}
