/*
 * REST controller under /admin/clients that lists, creates, updates, re-secrets and deletes
 * clients. Each handler passes its input to ClientService and, except delete, converts the
 * returned client with ClientsMapper, using the injected ObjectMapper. Request bodies marked
 * @Valid are checked before the service is called, and a failed check ends the request with HTTP
 * 400.
 */
package com.wellerix.migration.cma.authorization.server.web.clients;

import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.validation.Valid;

import java.util.List;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController("Auth Client")
@RequestMapping("/admin/clients")
public class ClientController {

    private final ClientService clientService;
    /**
     * Never used in this class; it is only passed into each ClientsMapper call.
     */
    private final ObjectMapper objectMapper;

    public ClientController(ClientService clientService, ObjectMapper objectMapper) {
        this.clientService = clientService;
        this.objectMapper = objectMapper;
    }

    @GetMapping
    public List<ClientView> getClients() {
        // Maps the whole list returned by the service in a single mapper call rather than one call
        // per client.
        return ClientsMapper.toClientsView(clientService.getClients(), objectMapper);
    }

    @PostMapping
    @ResponseStatus(HttpStatus.CREATED)
    public ClientView createClient(@Valid @RequestBody CreateClientRequest request) {
        // Answers with 201 Created and the mapped new client instead of the default 200.
        return ClientsMapper.toClientView(clientService.createClient(request), objectMapper);
    }

    @PutMapping("/{id}")
    public ClientView updateClient(@PathVariable(name = "id") String id, @Valid @RequestBody UpdateClientRequest request) {
        // The id comes from the path and the changes from the body; both are handed to the service
        // together.
        return ClientsMapper.toClientView(clientService.updateClient(id, request), objectMapper);
    }

    @PutMapping("/change-secret/{id}")
    public ClientView changeSecretClient(@PathVariable(name = "id") String id, @Valid @RequestBody ChangeSecretClientRequest request) {
        // Its path has two segments, so it never clashes with the single-segment PUT "/{id}"
        // mapping above.
        return ClientsMapper.toClientView(clientService.changeSecretClient(id, request), objectMapper);
    }

    @DeleteMapping("/{id}")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void deleteClient(@PathVariable(name = "id") String id) {
        // Returns nothing, so the response is 204 No Content with an empty body.
        clientService.deleteClient(id);
    }
}
